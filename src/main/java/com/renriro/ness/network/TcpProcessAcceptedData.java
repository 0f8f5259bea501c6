package com.renriro.ness.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renriro.ness.beans.CardReaderInfo;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.utils.DataConversion;

/**
 * Turns each frame that the control box sends into the static fields below, then tells the app
 * with a local broadcast whose action is the message type as a signed decimal short ("20480",
 * "-28670") and whose boolean extra "result" is the box's answer.
 *
 * <p>Reply layout. A frame is the 40-byte header of the requests (bytes 0-1 version 3, bytes
 * 34-35 message type, bytes 36-39 body length, all big-endian) and then the body. In the bodies,
 * as in the requests, numbers are big-endian, "res" is one byte (1 = success, anything else =
 * failure) and a string is one length byte followed by that many UTF-8 bytes (L).
 * <pre>
 * 0x5000 register          res, reason (1 wrong password, 2 unknown number), L EGW WAN IP
 * 0x5001 open door         res                        0x7004 open BOD        res
 * 0x5002 door status       res, door id (1 front, 2 back), status (1 open, 2 closed)
 * 0x5003 cards             res, n, n x (L card number, L name, attribute (1 normal,
 *                          2 security, 3 admin), status (1 available, 2 lost))
 * 0x5004 adding cards      res, state (1 adding, 2 stopped)
 * 0x5005 card edited       res
 * 0x900A door event        as 0x5002
 * 0x500F keep-alive        (empty)
 * 0x5010 keep-alive time   u16 seconds
 * 0x5011 cameras           res, n, n x (L name, L ip, L user, L password),
 *                          n, n x (L name, L ip) for DVRs, n, n x (L name, L ip) for NVRs
 * 0x5015 security mode     res, mode (0-5)
 * 0x9001, 0x9002 security  res, mode, n detect points, n x (6 settings, one per mode, alarm)
 * 0x5017, 0x900C devices   res, then IDP, ODP, SMP and IPP lists, each n, n x (L number,
 *                          L name, registered (1 yes), type: IDP/SMP type, ODP door id),
 *                          then L BOD number
 * 0x5019, 0x501A password  res
 * 0x5023 door speaker      door id, volume (0-9)
 * 0x5028 SIP proxy port    u16 port
 * 0x900D upgrade offer     status (1 offered, 2 compare versions), L version, L URL,
 *                          L user, L password
 * 0x9006 factory reset     res, reset type
 * 0x9010 automatic test    command (2 stop), L caller, L callee, u16 call seconds,
 *                          u16 interval seconds, closer (1 caller)
 * 0x9011 door health       n, n x health (2 not working)
 * 0x7005, 0xB002 dial plan EGW number length
 * </pre>
 * Any other type, and the box's other events, are broadcast with no fields filled.
 */
public class TcpProcessAcceptedData {
	private static final String TAG = "TcpProcessAcceptedData";

	public static final short ACK_REGISTER = 0x5000;
	public static final short ACK_OPEN_DOOR = 0x5001;
	public static final short ACK_QUERY_DOOR_STATUS = 0x5002;
	public static final short ACK_QUERY_CARD_INFO = 0x5003;
	public static final short ACK_ADD_CARD_OPERATION = 0x5004;
	public static final short ACK_EDIT_SINGLE_CARD = 0x5005;
	public static final short ACK_KEEP_ALIVE = 0x500F;
	public static final short ACK_CONSULT_KEEP_ALIVE_TIMEOUT = 0x5010;
	public static final short ACK_QUERY_CAM = 0x5011;
	public static final short ACK_QUERY_CURRENT_SECURITY_MODE = 0x5015;
	public static final short ACK_SYNCHRONIZE_DEVICE = 0x5017;
	public static final short ACK_CHANGE_SECURITY_PASSWORD = 0x5019;
	public static final short ACK_CHECK_SECURITY_PASSWORD = 0x501A;
	public static final short ACK_QUERY_DOOR_SPEAKER_VOL = 0x5023;
	public static final short ACK_SIP_REGISTER_PORT = 0x5028;
	public static final short ACK_OPEN_BOD = 0x7004;
	public static final short ACK_QUERY_DIAL_PLAN = 0x7005;
	public static final short EVT_MFCB_TO_IDP_SECURITY_ALARM = (short) 0x9001;
	public static final short EVT_MFCB_TO_IDP_SECURITY_MODE = (short) 0x9002;
	public static final short EVT_MFCB_TO_IDP_RESET_DEFAULT = (short) 0x9006;
	public static final short EVT_MFCB_TO_IDP_DOOR_STATUS = (short) 0x900A;
	public static final short EVT_MFCB_TO_IDP_SYNCHRONIZE_DEVICE = (short) 0x900C;
	public static final short ACK_MFCB_TO_CUI_SMP_UPGRADE_INFO = (short) 0x900D;
	public static final short EVT_MFCB_TO_ODP_AUTOTEST = (short) 0x9010;
	public static final short EVT_MFCB_TO_IDP_REPORT_ODP_STATUS = (short) 0x9011;
	public static final short EVT_MFCB_TO_IDP_DIAL_PLAN = (short) 0xB002;

	public static final int SECURITY_MODES = 6;

	// registration
	public static byte registerFailReason = 0;
	public static int sipProxyPort = 5060;
	public static int keepAliveTime = 0;
	public static byte egwIpLength = 0;
	public static byte[] egwIp = new byte[0];
	public static byte egw_num_length = 0;
	public static boolean tokenStatus = false;
	public static byte[] synchronizedTime = new byte[0];
	public static byte synTimeLength = 0;

	// security mode and detect points
	public static byte currentSecurityMode = 0;
	public static int DPNumber = 0;
	public static byte[][] DPSettingStatus = new byte[SECURITY_MODES][0];
	public static byte[] DPAlarmStatus = new byte[0];
	public static short DPDelayTime = 0;
	public static byte[][] DPName = new byte[0][];
	public static byte[] DPNameLength = new byte[0];

	// devices
	public static int IDPNum = 0;
	public static byte[][] IDPNumber = new byte[0][];
	public static byte[] IDPNumberLength = new byte[0];
	public static byte[][] IDPName = new byte[0][];
	public static byte[] IDPNameLength = new byte[0];
	public static byte[] IDPRegisterStatus = new byte[0];
	public static byte[] IDPType = new byte[0];
	public static int ODPNum = 0;
	public static byte[][] ODPNumber = { new byte[0], new byte[0] };
	public static byte[] ODPNumberLength = new byte[2];
	public static byte[][] ODPName = { new byte[0], new byte[0] };
	public static byte[] ODPNameLength = new byte[2];
	public static byte[] ODPRegisterStatus = new byte[2];
	public static byte[] ODPType = new byte[2];
	public static int SMPNum = 0;
	public static byte[][] SMPNumber = new byte[0][];
	public static byte[] SMPNumberLength = new byte[0];
	public static byte[][] SMPName = new byte[0][];
	public static byte[] SMPNameLength = new byte[0];
	public static byte[] SMPRegisterStatus = new byte[0];
	public static int IPPNum = 0;
	public static byte[][] IPPNumber = new byte[0][];
	public static byte[] IPPNumberLength = new byte[0];
	public static byte[][] IPPName = new byte[0][];
	public static byte[] IPPNameLength = new byte[0];
	public static byte[] IPPRegisterStatus = new byte[0];
	public static byte[] bod_number = null;

	// doors
	public static byte[] doorStatus = new byte[2];
	public static int front_Door_Volume = 0;
	public static int back_Door_Volume = 0;
	public static byte[] doorHealth = new byte[0];

	// cameras
	public static int IpCameraNumber = 0;
	public static byte[][] IpCameraName = new byte[0][];
	public static byte[] IpCameraNameLength = new byte[0];
	public static byte[][] IpCameraIp = new byte[0][];
	public static byte[] IpCameraIpLength = new byte[0];
	public static byte[][] IpCameraAuthName = new byte[0][];
	public static byte[] IpCameraAuthNameLength = new byte[0];
	public static byte[][] IpCameraAuthPWD = new byte[0][];
	public static byte[] IpCameraAuthPWDLength = new byte[0];
	public static int DvrCameraNumber = 0;
	public static byte[][] DvrCameraName = new byte[0][];
	public static byte[] DvrCameraNameLength = new byte[0];
	public static byte[][] DvrCameraIp = new byte[0][];
	public static byte[] DvrCameraIpLength = new byte[0];
	public static int NvrCameraNumber = 0;
	public static byte[][] NvrCameraName = new byte[0][];
	public static byte[] NvrCameraNameLength = new byte[0];
	public static byte[][] NvrCameraIp = new byte[0][];
	public static byte[] NvrCameraIpLength = new byte[0];

	// access cards
	public static java.util.ArrayList<CardReaderInfo> cardList = new java.util.ArrayList<CardReaderInfo>();
	public static byte addCardState = 0;

	// DO outputs
	public static int DONumber = 0;
	public static byte[] DOId = new byte[0];
	public static byte[][] DOName = new byte[0][];
	public static byte[] DONameLength = new byte[0];
	public static byte[] DOType = new byte[0];
	public static byte[] DODelayTime = new byte[0];

	// upgrade
	public static byte upgradeStatus = 0;
	public static String version = null;
	public static String URL = "";
	public static String name = "";
	public static String password = "";

	// reset and automatic call test
	public static byte resetType = 0;
	public static byte callCommand = 0;
	public static byte[] callerNumber = new byte[0];
	public static byte callerNumberLength = 0;
	public static byte[] calleeNumber = new byte[0];
	public static byte calleeNumberLength = 0;
	public static int callDuringTime = 0;
	public static int callIntervalTime = 0;
	public static byte callCloser = 0;

	/**
	 * Reads one frame (header and body). A short or malformed frame is dropped with a log line;
	 * nothing is thrown, since an exception here would close the connection.
	 */
	public static void processData(byte[] pkt, Context ctx) {
		try {
			Body in = new Body(pkt);
			short type = (short) (((pkt[34] & 0xFF) << 8) | (pkt[35] & 0xFF));
			boolean result = parse(type, in);
			Intent intent = new Intent(Short.toString(type));
			intent.putExtra("result", result);
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		} catch (Exception e) {
			Log.e(TAG, "malformed frame dropped: " + e);
		}
	}

	private static boolean parse(short type, Body in) {
		switch (type) {
		case ACK_REGISTER: {
			boolean ok = in.result();
			registerFailReason = in.u8();
			egwIp = in.string();
			egwIpLength = (byte) egwIp.length;
			return ok;
		}
		case ACK_QUERY_DOOR_STATUS:
		case EVT_MFCB_TO_IDP_DOOR_STATUS: {
			boolean ok = in.result();
			int door = in.u8();
			byte status = in.u8();
			if (door == 1 || door == 2) {
				doorStatus[door - 1] = status;
			}
			return ok;
		}
		case ACK_QUERY_CARD_INFO: {
			boolean ok = in.result();
			int n = in.u8() & 0xFF;
			java.util.ArrayList<CardReaderInfo> cards = new java.util.ArrayList<CardReaderInfo>();
			for (int i = 0; i < n; i++) {
				cards.add(new CardReaderInfo(in.text(), in.text(), in.u8(), in.u8()));
			}
			cardList = cards;
			return ok;
		}
		case ACK_ADD_CARD_OPERATION: {
			boolean ok = in.result();
			addCardState = in.u8();
			return ok;
		}
		case ACK_KEEP_ALIVE:
			TcpAcceptData.keepAliveCount = 0;
			return true;
		case ACK_CONSULT_KEEP_ALIVE_TIMEOUT:
			keepAliveTime = in.u16();
			return true;
		case ACK_QUERY_CAM:
			return parseCameras(in);
		case ACK_QUERY_CURRENT_SECURITY_MODE: {
			boolean ok = in.result();
			currentSecurityMode = in.u8();
			return ok;
		}
		case EVT_MFCB_TO_IDP_SECURITY_ALARM:
		case EVT_MFCB_TO_IDP_SECURITY_MODE: {
			boolean ok = in.result();
			byte mode = in.u8();
			int n = in.u8() & 0xFF;
			byte[][] settings = new byte[SECURITY_MODES][n];
			byte[] alarms = new byte[n];
			for (int i = 0; i < n; i++) {
				for (int m = 0; m < SECURITY_MODES; m++) {
					settings[m][i] = in.u8();
				}
				alarms[i] = in.u8();
			}
			currentSecurityMode = mode;
			DPSettingStatus = settings;
			DPAlarmStatus = alarms;
			DPNumber = n;
			return ok;
		}
		case ACK_SYNCHRONIZE_DEVICE:
		case EVT_MFCB_TO_IDP_SYNCHRONIZE_DEVICE:
			return parseDevices(in);
		case ACK_QUERY_DOOR_SPEAKER_VOL: {
			int door = in.u8();
			int volume = in.u8();
			if (door == 1) {
				front_Door_Volume = volume;
			} else if (door == 2) {
				back_Door_Volume = volume;
			}
			return true;
		}
		case ACK_SIP_REGISTER_PORT:
			sipProxyPort = in.u16();
			return true;
		case ACK_MFCB_TO_CUI_SMP_UPGRADE_INFO: {
			byte status = in.u8();
			String v = in.text();
			URL = in.text();
			name = in.text();
			password = in.text();
			version = v;
			upgradeStatus = status;
			return true;
		}
		case EVT_MFCB_TO_IDP_RESET_DEFAULT: {
			boolean ok = in.result();
			resetType = in.u8();
			return ok;
		}
		case EVT_MFCB_TO_ODP_AUTOTEST:
			callCommand = in.u8();
			callerNumber = in.string();
			callerNumberLength = (byte) callerNumber.length;
			calleeNumber = in.string();
			calleeNumberLength = (byte) calleeNumber.length;
			callDuringTime = in.u16();
			callIntervalTime = in.u16();
			callCloser = in.u8();
			return true;
		case EVT_MFCB_TO_IDP_REPORT_ODP_STATUS: {
			byte[] health = new byte[in.u8() & 0xFF];
			for (int i = 0; i < health.length; i++) {
				health[i] = in.u8();
			}
			doorHealth = health;
			return true;
		}
		case ACK_QUERY_DIAL_PLAN:
		case EVT_MFCB_TO_IDP_DIAL_PLAN:
			egw_num_length = in.u8();
			return true;
		case ACK_OPEN_DOOR:
		case ACK_EDIT_SINGLE_CARD:
		case ACK_OPEN_BOD:
		case ACK_CHANGE_SECURITY_PASSWORD:
		case ACK_CHECK_SECURITY_PASSWORD:
			return in.result();
		default:
			return in.remaining() == 0 || in.result();
		}
	}

	/**
	 * The four lists are read in full before any field changes, so a short frame leaves the last
	 * good lists in place.
	 */
	private static boolean parseDevices(Body in) {
		boolean ok = in.result();
		DeviceList idp = new DeviceList(in);
		DeviceList odp = new DeviceList(in);
		DeviceList smp = new DeviceList(in);
		DeviceList ipp = new DeviceList(in);
		byte[] bod = in.string();

		IDPNum = idp.count;
		IDPNumber = idp.number;
		IDPNumberLength = idp.numberLength;
		IDPName = idp.name;
		IDPNameLength = idp.nameLength;
		IDPRegisterStatus = idp.registered;
		// SMP types follow the IDP types.
		IDPType = new byte[idp.count + smp.count];
		System.arraycopy(idp.type, 0, IDPType, 0, idp.count);
		System.arraycopy(smp.type, 0, IDPType, idp.count, smp.count);

		// The door screens read two doors whatever the box reports.
		ODPNum = odp.count;
		int doors = Math.max(2, odp.count);
		ODPNumber = pad(odp.number, doors);
		ODPNumberLength = java.util.Arrays.copyOf(odp.numberLength, doors);
		ODPName = pad(odp.name, doors);
		ODPNameLength = java.util.Arrays.copyOf(odp.nameLength, doors);
		ODPRegisterStatus = java.util.Arrays.copyOf(odp.registered, doors);
		ODPType = java.util.Arrays.copyOf(odp.type, doors);

		SMPNum = smp.count;
		SMPNumber = smp.number;
		SMPNumberLength = smp.numberLength;
		SMPName = smp.name;
		SMPNameLength = smp.nameLength;
		SMPRegisterStatus = smp.registered;

		IPPNum = ipp.count;
		IPPNumber = ipp.number;
		IPPNumberLength = ipp.numberLength;
		IPPName = ipp.name;
		IPPNameLength = ipp.nameLength;
		IPPRegisterStatus = ipp.registered;

		bod_number = bod.length == 0 ? null : bod;
		return ok;
	}

	private static byte[][] pad(byte[][] items, int size) {
		byte[][] padded = java.util.Arrays.copyOf(items, size);
		for (int i = items.length; i < size; i++) {
			padded[i] = new byte[0];
		}
		return padded;
	}

	private static boolean parseCameras(Body in) {
		boolean ok = in.result();
		int n = in.u8() & 0xFF;
		byte[][] ipName = new byte[n][], ip = new byte[n][], user = new byte[n][], pwd = new byte[n][];
		for (int i = 0; i < n; i++) {
			ipName[i] = in.string();
			ip[i] = in.string();
			user[i] = in.string();
			pwd[i] = in.string();
		}
		byte[][][] dvr = namesAndAddresses(in);
		byte[][][] nvr = namesAndAddresses(in);

		IpCameraNumber = n;
		IpCameraName = ipName;
		IpCameraNameLength = lengths(ipName);
		IpCameraIp = ip;
		IpCameraIpLength = lengths(ip);
		IpCameraAuthName = user;
		IpCameraAuthNameLength = lengths(user);
		IpCameraAuthPWD = pwd;
		IpCameraAuthPWDLength = lengths(pwd);
		DvrCameraNumber = dvr[0].length;
		DvrCameraName = dvr[0];
		DvrCameraNameLength = lengths(dvr[0]);
		DvrCameraIp = dvr[1];
		DvrCameraIpLength = lengths(dvr[1]);
		NvrCameraNumber = nvr[0].length;
		NvrCameraName = nvr[0];
		NvrCameraNameLength = lengths(nvr[0]);
		NvrCameraIp = nvr[1];
		NvrCameraIpLength = lengths(nvr[1]);
		return ok;
	}

	private static byte[][][] namesAndAddresses(Body in) {
		int n = in.u8() & 0xFF;
		byte[][][] list = new byte[2][n][];
		for (int i = 0; i < n; i++) {
			list[0][i] = in.string();
			list[1][i] = in.string();
		}
		return list;
	}

	private static byte[] lengths(byte[][] strings) {
		byte[] lengths = new byte[strings.length];
		for (int i = 0; i < strings.length; i++) {
			lengths[i] = (byte) strings[i].length;
		}
		return lengths;
	}

	/**
	 * One device list of the synchronise reply.
	 */
	private static class DeviceList {
		final int count;
		final byte[][] number, name;
		final byte[] numberLength, nameLength, registered, type;

		DeviceList(Body in) {
			count = in.u8() & 0xFF;
			number = new byte[count][];
			name = new byte[count][];
			registered = new byte[count];
			type = new byte[count];
			for (int i = 0; i < count; i++) {
				number[i] = in.string();
				name[i] = in.string();
				registered[i] = in.u8();
				type[i] = in.u8();
			}
			numberLength = lengths(number);
			nameLength = lengths(name);
		}
	}

	/**
	 * The body of a frame, read front to back; reading past its end throws.
	 */
	private static class Body {
		private final byte[] pkt;
		private final int end;
		private int pos = 40;

		Body(byte[] pkt) {
			this.pkt = pkt;
			int length = ((pkt[36] & 0xFF) << 24) | ((pkt[37] & 0xFF) << 16)
					| ((pkt[38] & 0xFF) << 8) | (pkt[39] & 0xFF);
			end = Math.min(pkt.length, 40 + length);
		}

		int remaining() {
			return end - pos;
		}

		byte u8() {
			if (pos >= end) {
				throw new IndexOutOfBoundsException("frame too short");
			}
			return pkt[pos++];
		}

		boolean result() {
			return u8() == 1;
		}

		int u16() {
			return ((u8() & 0xFF) << 8) | (u8() & 0xFF);
		}

		byte[] string() {
			int n = u8() & 0xFF;
			if (n > remaining()) {
				throw new IndexOutOfBoundsException("string past the frame");
			}
			byte[] s = java.util.Arrays.copyOfRange(pkt, pos, pos + n);
			pos += n;
			return s;
		}

		String text() {
			return DataConversion.UTF8ByteToString(string(), 0);
		}
	}
}
