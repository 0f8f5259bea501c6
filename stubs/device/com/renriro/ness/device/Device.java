package com.renriro.ness.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android device, on Robolectric. Robolectric records startActivity and
 * startService without running them; this class does what the device would: it creates each
 * activity and service that the app starts, keeps the activity stack (pause, stop, resume,
 * destroy), stops services, lets the main looper and its clock run along with real time, and
 * gives the device a connected Wi-Fi network with a DHCP lease on this machine's loopback, mounted
 * storage, a status bar whose notifications can be tapped, and media for every sound the app
 * plays (each lasts a minute).
 */
public class Device {
	private static final long STEP_MS = 20;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private int toastsSeen;
	private Map<Integer, Notification> notificationsSeen = new LinkedHashMap<>();
	private final Map<MediaPlayer, Boolean> sounds = new LinkedHashMap<>();

	public Device() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the low byte
		dhcp.netmask = 0x000000FF; // 255.0.0.0
		dhcp.gateway = 0x0100007F;
		dhcp.serverAddress = 0x0100007F;
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setDhcpInfo(dhcp);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// A sound played from a raw resource's file descriptor goes by the resource's name.
		Map<Long, String> raw = new HashMap<>();
		for (Field f : R.raw.class.getFields()) {
			int id = app.getResources().getIdentifier(f.getName(), "raw", app.getPackageName());
			if (id != 0) {
				try (AssetFileDescriptor afd = app.getResources().openRawResourceFd(id)) {
					raw.put(afd.getStartOffset(), f.getName());
				}
			}
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> raw.getOrDefault(offset, fd + "@" + offset));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
			media.scheduleEventAtOffset(1, (player, shadow) -> {
				sounds.putIfAbsent(player, false);
				// From then on, as on a device, a call in the wrong state fails and plays nothing.
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			});
			return media;
		});
	}

	/** Opens an activity as the launcher would and lets the app run for a moment. */
	public Activity launch(Class<? extends Activity> cls) {
		push(Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)));
		run(STEP_MS);
		return top();
	}

	/** Lets the app run for ms milliseconds of real time, with the main looper's clock following. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			dispatch();
			sleep(STEP_MS);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		dispatch();
	}

	/** Runs until the condition holds, for at most ms milliseconds; tells whether it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(STEP_MS);
		}
		return true;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** The dialog on top of the screen, if one is showing. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * A view of the dialog on top, or else of the top activity, by its R.id name, or by the name
	 * that visibleTexts prints for a field or list without an id ("field", "list").
	 */
	public View view(String name) {
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, "id", "com.renriro.ness");
		Dialog d = dialog();
		View v = d == null ? null : find(d.getWindow().getDecorView(), id, name);
		return v != null ? v : find(top().getWindow().getDecorView(), id, name);
	}

	private static View find(View v, int id, String name) {
		if (id != 0 ? v.getId() == id : v.getId() == View.NO_ID && name.equals(kind(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), id, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String kind(View v) {
		return v instanceof EditText ? "field" : v instanceof AdapterView ? "list" : null;
	}

	/** Toasts shown since the last call. */
	public List<String> newToasts() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		List<String> texts = new ArrayList<>();
		for (int i = toastsSeen; i < shown.size(); i++) {
			View view = shown.get(i).getView();
			if (view != null) {
				collect(view, texts);
			} else {
				texts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(i)), "text"));
			}
		}
		toastsSeen = shown.size();
		return texts;
	}

	/** Notifications posted, changed or cancelled since the last call, as the status bar shows them. */
	public List<String> newNotifications() {
		NotificationManager nm = notifications();
		Map<Integer, Notification> now = new LinkedHashMap<>();
		List<String> lines = new ArrayList<>();
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification n = shadowOf(nm).getNotification(posted.getTag(), posted.getId());
			now.put(posted.getId(), n);
			if (notificationsSeen.get(posted.getId()) != n) {
				lines.add(posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		for (Integer key : notificationsSeen.keySet()) {
			if (!now.containsKey(key)) {
				lines.add(key + ": gone");
			}
		}
		notificationsSeen = now;
		return lines;
	}

	/** Taps a notification in the status bar: sends its content intent; an auto-cancel one goes. */
	public void tapNotification(int id) throws PendingIntent.CanceledException {
		Notification n = shadowOf(notifications()).getNotification(id);
		n.contentIntent.send();
		if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notifications().cancel(id);
		}
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sounds that began or ended since the last call, by their raw resource name or source. */
	public List<String> newSounds() {
		List<String> lines = new ArrayList<>();
		for (Map.Entry<MediaPlayer, Boolean> sound : sounds.entrySet()) {
			ShadowMediaPlayer shadow = Shadow.extract(sound.getKey());
			boolean playing = shadow.getState() == ShadowMediaPlayer.State.STARTED;
			if (playing != sound.getValue()) {
				sound.setValue(playing);
				lines.add((shadow.getSourceResId() != 0 ? RuntimeEnvironment.getApplication().getResources()
						.getResourceEntryName(shadow.getSourceResId())
						: ReflectionHelpers.getField(shadow.getDataSource(), "dataSource")) + (playing ? " plays" : " stops"));
			}
		}
		return lines;
	}

	/** The texts that a person sees on the top screen and on a dialog over it. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), texts);
		}
		Dialog d = dialog();
		if (d != null) {
			texts.add("-- dialog --");
			collect(d.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView) {
			texts.add("[" + name(v) + ": " + ((AdapterView<?>) v).getCount() + " entries]");
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (v instanceof EditText) {
				texts.add("[" + name(v) + ": " + t + "]");
			} else if (t.length() > 0) {
				texts.add(v instanceof android.widget.Button ? "(" + t + ")" : t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	private static String name(View v) {
		return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : kind(v);
	}

	/** Ends every activity and service, as the device does when the process goes. */
	public void shutdown() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			c.pause().stop().destroy();
		}
		stack.clear();
		List<ServiceController<? extends Service>> running = new ArrayList<>(services.values());
		services.clear();
		for (int i = running.size() - 1; i >= 0; i--) {
			running.get(i).destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// What the ending components asked for dies with the process.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	private void dispatch() {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent intent;
			// A service that stops itself as it starts is gone before the next screen opens.
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(intent);
				changed = true;
			}
			for (String name : new ArrayList<>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					stopService(name);
					changed = true;
				}
			}
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
				stopService(intent.getComponent().getClassName());
				changed = true;
			}
			if (changed) {
				continue;
			}
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				startActivity(intent);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing() || c.get().isDestroyed()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					if (!c.get().isDestroyed()) {
						c.pause().stop().destroy();
					}
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().start().resume();
					}
					changed = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Class<?> appClass(Intent intent) {
		if (intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals("com.renriro.ness")) {
			System.out.println("device: outside the app, not opened: " + intent);
			return null;
		}
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("device: no such component: " + intent);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		Class<?> cls = appClass(intent);
		if (cls == null) {
			return;
		}
		ServiceController<? extends Service> c = services.get(cls.getName());
		if (c == null) {
			c = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
			services.put(cls.getName(), c);
		}
		c.withIntent(intent).startCommand(0, 1);
	}

	private void stopService(String name) {
		ServiceController<? extends Service> c = services.remove(name);
		if (c != null) {
			c.destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		Class<?> cls = appClass(intent);
		if (cls == null) {
			return;
		}
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null && !top.get().isFinishing()) {
			top.pause();
		}
		push(Robolectric.buildActivity((Class<? extends Activity>) cls, intent));
		if (top != null && !top.get().isFinishing()) {
			top.stop();
		}
	}

	private void push(ActivityController<? extends Activity> c) {
		stack.add(c);
		c.setup();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
