/*
 * Keeps all of the box's state in memory, filled from the properties given to the constructor, so
 * card edits, added cards, a changed security password and door volumes last only as long as the
 * process. start must run before any panel can connect. Each accepted panel connection is served
 * on its own daemon thread, and events from command go only to panels that have registered.
 * Replies are framed with a 40-byte header whose bytes 34-35 hold the type and bytes 36-39 the
 * body length, big-endian.
 */
package com.renriro.ness.mfcb;

import static com.renriro.ness.network.TcpProcessAcceptedData.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the home's control box (the MFCB): a small server on 127.0.0.1 that answers the
 * panel's requests on port 48999 from its own state and a config file, pushes the door stations'
 * pictures on ports 49004, 49006 and 49008, serves the upgrade file over HTTP, and sends the box's
 * events on a command. Replies follow the layout at the top of TcpProcessAcceptedData.
 *
 * <p>Config (a properties file): {@code account.NUMBER=PASSWORD,NAME} for the panels that may
 * register, {@code door.ID=NUMBER,NAME} (ID 1 front, 2 back), {@code unit.NUMBER=NAME,KIND} for
 * other units (KIND IDP, SMP or IPP; they show as registered), {@code volume.ID}, {@code
 * security.password}, {@code security.mode}, {@code detectpoints}, {@code keepalive.time}, {@code
 * sip.port}, {@code card.ID=NAME,ATTRIBUTE,STATUS}, and the upgrade offer {@code upgrade.version},
 * {@code upgrade.file}, {@code upgrade.user}, {@code upgrade.password}, {@code http.port}.
 *
 * <p>Commands, one a line on standard input or through {@link #command}: {@code reset TYPE},
 * {@code health S1 S2} (2 = not working), {@code autotest CALLER CALLEE SECONDS INTERVAL CLOSER},
 * {@code autotest stop}, {@code device} (the device list changed), {@code mode M}, {@code alarm DP},
 * {@code ring NUMBER} (a door station or unit calls the panel), {@code bye} (the caller hangs up),
 * {@code card NUMBER} (a card is held to the reader while adding), {@code stop}.
 */
public class ControlBox {
	public static final int PORT = 48999;
	public static final int[] PICTURE_PORTS = { 49004, 49006, 49008 };
	private static final byte[] PICTURE_HELLO = "45484f4d4534".getBytes(StandardCharsets.US_ASCII);

	private final Properties config = new Properties();
	private final Map<String, String[]> accounts = new LinkedHashMap<>();
	private final Map<Integer, String[]> doors = new LinkedHashMap<>();
	private final Map<String, String[]> units = new LinkedHashMap<>();
	private final Map<String, String[]> cards = new LinkedHashMap<>();
	private final List<Panel> panels = new CopyOnWriteArrayList<>();
	private final List<java.io.Closeable> servers = new ArrayList<>();
	private final byte[] doorStatus = { 2, 2 };
	private final int[] volumes = new int[2];
	private String securityPassword;
	private int securityMode;
	private byte[] alarms;
	private boolean addingCard;
	private HttpServer http;
	/** Upgrade reports received: success flag and reason, one pair each. */
	public final List<int[]> upgradeReports = new CopyOnWriteArrayList<>();
	/** Bytes of each header sent on their own before the rest, as TCP may deliver them (0: whole). */
	public volatile int headerSplit;

	public ControlBox(Properties props) {
		config.putAll(props);
		for (String key : config.stringPropertyNames()) {
			String[] v = config.getProperty(key).split(",", -1);
			String k = key.substring(key.indexOf('.') + 1);
			if (key.startsWith("account.")) {
				accounts.put(k, v);
			} else if (key.startsWith("door.")) {
				doors.put(Integer.parseInt(k), v);
			} else if (key.startsWith("unit.")) {
				units.put(k, v);
			} else if (key.startsWith("card.")) {
				cards.put(k, v);
			}
		}
		volumes[0] = Integer.parseInt(config.getProperty("volume.1", "5"));
		volumes[1] = Integer.parseInt(config.getProperty("volume.2", "5"));
		securityPassword = config.getProperty("security.password", "1234");
		securityMode = Integer.parseInt(config.getProperty("security.mode", "0"));
		alarms = new byte[Integer.parseInt(config.getProperty("detectpoints", "0"))];
		java.util.Arrays.fill(alarms, (byte) 1);
	}

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/mfcb/box.properties")) {
			props.load(in);
		}
		ControlBox box = new ControlBox(props);
		box.start();
		System.out.println("control box listening on 127.0.0.1:" + PORT);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			System.out.println(box.command(line.trim()));
		}
		box.stop();
	}

	public void start() throws IOException {
		ServerSocket control = listen(PORT);
		thread(() -> {
			while (true) {
				Panel p = new Panel(control.accept());
				panels.add(p);
				thread(p::serve);
			}
		});
		for (int i = 0; i < PICTURE_PORTS.length; i++) {
			ServerSocket pictures = listen(PICTURE_PORTS[i]);
			String door = i < 2 && doors.containsKey(i + 1) ? doors.get(i + 1)[1] : "Building door";
			thread(() -> {
				while (true) {
					Socket s = pictures.accept();
					thread(() -> pushPictures(s, door));
				}
			});
		}
		int httpPort = Integer.parseInt(config.getProperty("http.port", "48080"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", exchange -> {
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(config.getProperty("upgrade.user", "") + ":" + config.getProperty("upgrade.password", ""))
							.getBytes(StandardCharsets.UTF_8));
			String file = config.getProperty("upgrade.file", "");
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"upgrade\"");
				exchange.sendResponseHeaders(401, -1);
			} else if (file.isEmpty() || !exchange.getRequestURI().getPath().endsWith(Paths.get(file).getFileName().toString())) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(Paths.get(file));
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		http.start();
	}

	public void stop() {
		for (java.io.Closeable c : servers) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
		for (Panel p : panels) {
			p.close();
		}
		if (http != null) {
			http.stop(0);
		}
	}

	/** Numbers of the panels that are registered now. */
	public List<String> registered() {
		List<String> numbers = new ArrayList<>();
		for (Panel p : panels) {
			if (p.number != null) {
				numbers.add(p.number);
			}
		}
		return numbers;
	}

	/** Carries out one command line; returns what it did. */
	public String command(String line) throws IOException {
		String[] w = line.split("\\s+");
		switch (w[0]) {
		case "reset":
			broadcast(EVT_MFCB_TO_IDP_RESET_DEFAULT, new Body().u8(1).u8(Integer.parseInt(w[1])));
			return "reset type " + w[1] + " sent";
		case "health": {
			Body b = new Body().u8(w.length - 1);
			for (int i = 1; i < w.length; i++) {
				b.u8(Integer.parseInt(w[i]));
			}
			broadcast(EVT_MFCB_TO_IDP_REPORT_ODP_STATUS, b);
			return "door health sent";
		}
		case "autotest":
			if ("stop".equals(w[1])) {
				broadcast(EVT_MFCB_TO_ODP_AUTOTEST, new Body().u8(2).str("").str("").u16(0).u16(0).u8(0));
			} else {
				broadcast(EVT_MFCB_TO_ODP_AUTOTEST, new Body().u8(1).str(w[1]).str(w[2])
						.u16(Integer.parseInt(w[3])).u16(Integer.parseInt(w[4])).u8(Integer.parseInt(w[5])));
			}
			return "automatic call test sent";
		case "device":
			broadcast(EVT_MFCB_TO_IDP_SYNCHRONIZE_DEVICE, devices());
			return "device change sent";
		case "mode":
			securityMode = Integer.parseInt(w[1]);
			broadcast(EVT_MFCB_TO_IDP_SECURITY_MODE, security());
			return "security mode " + securityMode + " sent";
		case "alarm":
			alarms[Integer.parseInt(w[1]) - 1] = 2;
			broadcast(EVT_MFCB_TO_IDP_SECURITY_ALARM, security());
			return "alarm of detect point " + w[1] + " sent";
		case "ring":
		case "bye": {
			byte[] data = ("ring".equals(w[0]) ? w[1] : "BYE").getBytes(StandardCharsets.UTF_8);
			try (DatagramSocket udp = new DatagramSocket()) {
				udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 7080));
			}
			return "ring".equals(w[0]) ? w[1] + " calls the panel" : "caller hung up";
		}
		case "card":
			if (!addingCard) {
				return "the reader is not adding cards";
			}
			cards.put(w[1], new String[] { "", "1", "1" });
			return "card " + w[1] + " added";
		default:
			return "unknown command: " + line;
		}
	}

	private Body devices() {
		Body b = new Body().u8(1);
		List<String[]> idp = new ArrayList<>(), smp = new ArrayList<>(), ipp = new ArrayList<>();
		List<String> online = registered();
		for (Map.Entry<String, String[]> a : accounts.entrySet()) {
			String name = a.getValue().length > 1 ? a.getValue()[1] : "";
			idp.add(new String[] { a.getKey(), name, online.contains(a.getKey()) ? "1" : "0", "2" });
		}
		for (Map.Entry<String, String[]> u : units.entrySet()) {
			String kind = u.getValue().length > 1 ? u.getValue()[1] : "IDP";
			String[] entry = { u.getKey(), u.getValue()[0], "1", "SMP".equals(kind) ? "3" : "2" };
			("SMP".equals(kind) ? smp : "IPP".equals(kind) ? ipp : idp).add(entry);
		}
		list(b, idp);
		b.u8(doors.size());
		for (Map.Entry<Integer, String[]> d : doors.entrySet()) {
			b.str(d.getValue()[0]).str(d.getValue()[1]).u8(1).u8(d.getKey());
		}
		list(b, smp);
		list(b, ipp);
		return b.str("");
	}

	private static void list(Body b, List<String[]> entries) {
		b.u8(entries.size());
		for (String[] e : entries) {
			b.str(e[0]).str(e[1]).u8(Integer.parseInt(e[2])).u8(Integer.parseInt(e[3]));
		}
	}

	/** One detect point per entry: armed (2) in every mode but 0, and its alarm state. */
	private Body security() {
		Body b = new Body().u8(1).u8(securityMode).u8(alarms.length);
		for (byte alarm : alarms) {
			b.u8(0);
			for (int m = 1; m < SECURITY_MODES; m++) {
				b.u8(2);
			}
			b.u8(alarm);
		}
		return b;
	}

	private void broadcast(short type, Body body) {
		for (Panel p : panels) {
			if (p.number != null) {
				p.send(type, body);
			}
		}
	}

	private void doorOpened(int door) {
		doorStatus[door - 1] = 1;
		broadcast(EVT_MFCB_TO_IDP_DOOR_STATUS, new Body().u8(1).u8(door).u8(1));
		thread(() -> {
			Thread.sleep(Long.parseLong(config.getProperty("door.opentime", "3000")));
			doorStatus[door - 1] = 2;
			broadcast(EVT_MFCB_TO_IDP_DOOR_STATUS, new Body().u8(1).u8(door).u8(2));
		});
	}

	/** One panel's connection. */
	private class Panel {
		private final Socket socket;
		private volatile String number;

		Panel(Socket socket) {
			this.socket = socket;
		}

		void serve() throws IOException {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				byte[] header = new byte[40];
				while (true) {
					in.readFully(header);
					int type = ((header[34] & 0xFF) << 8) | (header[35] & 0xFF);
					int length = ((header[36] & 0xFF) << 24) | ((header[37] & 0xFF) << 16)
							| ((header[38] & 0xFF) << 8) | (header[39] & 0xFF);
					byte[] body = new byte[length];
					in.readFully(body);
					answer((short) type, new Request(body));
				}
			} catch (IOException e) {
				// the panel went away
			} finally {
				close();
			}
		}

		void close() {
			panels.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		synchronized void send(short type, Body body) {
			try {
				byte[] b = body.bytes();
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				byte[] header = new byte[40];
				header[1] = 3;
				header[34] = (byte) (type >> 8);
				header[35] = (byte) type;
				header[36] = (byte) (b.length >> 24);
				header[37] = (byte) (b.length >> 16);
				header[38] = (byte) (b.length >> 8);
				header[39] = (byte) b.length;
				// The header is split, with a 100 ms pause, only when a test sets headerSplit, so
				// that the panel must join a header that arrives in two reads. With 0 the header
				// goes out in one write.
				if (headerSplit > 0) {
					out.write(header, 0, headerSplit);
					out.flush();
					java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
				}
				out.write(header, headerSplit, 40 - headerSplit);
				out.write(b);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void answer(short type, Request r) {
			switch (type) {
			case 0x1000: {
				String phone = r.str(), password = r.str();
				String[] account = accounts.get(phone);
				if (account == null) {
					send(ACK_REGISTER, new Body().u8(0).u8(2).str(""));
				} else if (!account[0].equals(password)) {
					send(ACK_REGISTER, new Body().u8(0).u8(1).str(""));
				} else {
					for (Panel p : panels) {
						if (p != this && phone.equals(p.number)) {
							p.close();
						}
					}
					number = phone;
					send(ACK_REGISTER, new Body().u8(1).u8(0).str(""));
				}
				break;
			}
			case 0x1001: {
				int door = r.u8();
				boolean ok = doors.containsKey(door);
				if (ok && r.u8() == 1) {
					ok = securityPassword.equals(r.str());
				}
				send(ACK_OPEN_DOOR, new Body().u8(ok ? 1 : 0));
				if (ok) {
					doorOpened(door);
				}
				break;
			}
			case 0x1002: {
				int door = r.u8();
				boolean ok = doors.containsKey(door);
				send(ACK_QUERY_DOOR_STATUS, new Body().u8(ok ? 1 : 0).u8(door).u8(ok ? doorStatus[door - 1] : 0));
				break;
			}
			case 0x1003: {
				Body b = new Body().u8(1).u8(cards.size());
				for (Map.Entry<String, String[]> c : cards.entrySet()) {
					b.str(c.getKey()).str(c.getValue()[0]).u8(Integer.parseInt(c.getValue()[1]))
							.u8(Integer.parseInt(c.getValue()[2]));
				}
				send(ACK_QUERY_CARD_INFO, b);
				break;
			}
			case 0x1004:
				addingCard = r.u8() == 1;
				send(ACK_ADD_CARD_OPERATION, new Body().u8(1).u8(addingCard ? 1 : 2));
				break;
			case 0x1005: {
				String id = r.str(), name = r.str();
				int attribute = r.u8(), status = r.u8();
				boolean ok = cards.containsKey(id);
				if (ok) {
					cards.put(id, new String[] { name, String.valueOf(attribute), String.valueOf(status) });
				}
				send(ACK_EDIT_SINGLE_CARD, new Body().u8(ok ? 1 : 0));
				break;
			}
			case 0x100F:
				send(ACK_KEEP_ALIVE, new Body());
				break;
			case 0x1010:
				send(ACK_CONSULT_KEEP_ALIVE_TIMEOUT, new Body().u16(Integer.parseInt(config.getProperty("keepalive.time", "60"))));
				break;
			case 0x1011:
				send(ACK_QUERY_CAM, new Body().u8(1).u8(0).u8(0).u8(0));
				break;
			case 0x1015:
				send(ACK_QUERY_CURRENT_SECURITY_MODE, new Body().u8(1).u8(securityMode));
				break;
			case 0x1017:
				send(ACK_SYNCHRONIZE_DEVICE, devices());
				break;
			case 0x1019: {
				String old = r.str(), fresh = r.str();
				boolean ok = securityPassword.equals(old);
				if (ok) {
					securityPassword = fresh;
				}
				send(ACK_CHANGE_SECURITY_PASSWORD, new Body().u8(ok ? 1 : 0));
				break;
			}
			case 0x101A:
				send(ACK_CHECK_SECURITY_PASSWORD, new Body().u8(securityPassword.equals(r.str()) ? 1 : 0));
				break;
			case 0x101F: {
				String version = config.getProperty("upgrade.version");
				String file = config.getProperty("upgrade.file", "");
				String url = "http://127.0.0.1:" + config.getProperty("http.port", "48080") + "/"
						+ (file.isEmpty() ? "" : Paths.get(file).getFileName());
				send(ACK_MFCB_TO_CUI_SMP_UPGRADE_INFO, new Body().u8(version == null ? 0 : 2)
						.str(version == null ? "" : version).str(url)
						.str(config.getProperty("upgrade.user", "")).str(config.getProperty("upgrade.password", "")));
				break;
			}
			case 0x1022: {
				int door = r.u8();
				if (door == 1 || door == 2) {
					volumes[door - 1] = r.u8();
				}
				break;
			}
			case 0x1023: {
				int door = r.u8();
				send(ACK_QUERY_DOOR_SPEAKER_VOL, new Body().u8(door).u8(door == 1 || door == 2 ? volumes[door - 1] : 0));
				break;
			}
			case 0x1028:
				send(ACK_SIP_REGISTER_PORT, new Body().u16(Integer.parseInt(config.getProperty("sip.port", "5060"))));
				break;
			case (short) 0x900F: {
				r.u8();
				r.u8();
				r.skip(6);
				int[] report = { r.u8(), r.u8() };
				upgradeReports.add(report);
				System.out.println("upgrade report: state " + report[0] + ", reason " + report[1]);
				break;
			}
			// Request types not listed here get no reply at all. The volume setting, 0x1022, is
			// also answered with nothing.
			default:
				break;
			}
		}
	}

	/** Sends the door's pictures after the panel's hello, five a second, until it goes away. */
	private void pushPictures(Socket s, String door) {
		try (Socket socket = s) {
			byte[] hello = new byte[40];
			new DataInputStream(socket.getInputStream()).readFully(hello);
			if (!java.util.Arrays.equals(java.util.Arrays.copyOf(hello, 12), PICTURE_HELLO)) {
				return;
			}
			OutputStream out = socket.getOutputStream();
			for (int seq = 1; ; seq++) {
				byte[] jpeg = picture(door, seq);
				DataOutputStream d = new DataOutputStream(out);
				d.writeInt(seq);
				d.writeInt(jpeg.length);
				d.write(jpeg);
				d.flush();
				Thread.sleep(200);
			}
		} catch (Exception e) {
			// the panel closed the picture channel
		}
	}

	/** One camera picture: the door's name and the time over a plain scene. */
	static byte[] picture(String door, int seq) throws IOException {
		// The picture is drawn rather than taken from a camera: a 320x240 JPEG showing the door's
		// name, the time and the sequence number, so that successive frames differ.
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 70, 100));
		g.fillRect(0, 0, 320, 240);
		g.setColor(new Color(120, 90, 60));
		g.fillRect(110, 60, 100, 180);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
		g.drawString(door, 10, 24);
		g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date()) + "  #" + seq, 10, 228);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private ServerSocket listen(int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		servers.add(s);
		return s;
	}

	private interface Task {
		void run() throws Exception;
	}

	private static void thread(Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
				// a closed server or connection ends its thread
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** A request body, read front to back as TcpSendData builds it. */
	private static class Request {
		private final byte[] b;
		private int pos;

		Request(byte[] b) {
			this.b = b;
		}

		int u8() {
			// Reading past the end of the body gives 0 instead of failing. A short request is
			// therefore answered as if its missing numbers were 0 and its missing strings were
			// empty.
			return pos < b.length ? b[pos++] & 0xFF : 0;
		}

		void skip(int n) {
			pos += n;
		}

		String str() {
			int n = Math.min(u8(), b.length - pos);
			String s = new String(b, pos, n, StandardCharsets.UTF_8);
			pos += n;
			return s;
		}
	}

	/** A reply body in the layout of TcpProcessAcceptedData. */
	static class Body {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Body u8(int v) {
			out.write(v);
			return this;
		}

		Body u16(int v) {
			out.write(v >> 8);
			out.write(v);
			return this;
		}

		Body str(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			out.write(b.length);
			out.write(b, 0, b.length);
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
