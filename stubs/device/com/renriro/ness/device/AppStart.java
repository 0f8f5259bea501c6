package com.renriro.ness.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renriro.ness.EhomeLoadingActivity;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: opens the app from its launcher activity on the device stand-in, performs the
 * steps given in -Dsteps (separated by ";"), prints what the screen shows after each, and saves
 * the last screen as target/screen.png. The app's settings file and its copy of the audio gains
 * are kept in target/device between runs, as the device's storage keeps them.
 *
 * Steps: "type ID TEXT", "click ID", "hold ID" (a long press), "item ID POSITION" (a grid, list,
 * spinner or gallery entry), "back" (the back key), "button positive|negative|neutral" (of an alert
 * dialog), "notification ID" (a tap on it in the status bar), "answer FILE" (another app, such as
 * the picture chooser, answers the screen's request with that file) and "wait MS". A field or list
 * without an id goes by the name printed for it ("field", "list").
 */
@RunWith(DeviceRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		File stored = new File("target/device/ehome.ini");
		File ini = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ehome.ini");
		File storedGains = new File("target/device/libITRI.so");
		File gains = new File(Constant.audiofilepath);
		if (stored.exists()) {
			Files.copy(stored.toPath(), ini.toPath(), StandardCopyOption.REPLACE_EXISTING);
			FileUtils.load();
		}
		if (storedGains.exists()) {
			Files.copy(storedGains.toPath(), gains.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Device device = new Device();
		device.launch(EhomeLoadingActivity.class);
		device.run(Long.getLong("start.ms", 3000));
		show(device, "start");
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				perform(device, step.trim().split(" ", 3));
				show(device, step.trim());
			}
		}
		saveScreen(device.top(), new File("target/screen.png"));
		stored.getParentFile().mkdirs();
		if (ini.exists()) {
			Files.copy(ini.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		if (gains.exists()) {
			Files.copy(gains.toPath(), storedGains.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void perform(Device device, String[] step) throws Exception {
		switch (step[0]) {
		case "type":
			((TextView) device.view(step[1])).setText(step.length > 2 ? step[2] : "");
			break;
		case "click":
			device.view(step[1]).performClick();
			break;
		case "hold":
			device.view(step[1]).performLongClick();
			break;
		case "item": {
			AdapterView<?> list = (AdapterView<?>) device.view(step[1]);
			int position = Integer.parseInt(step[2]);
			if (list instanceof AbsSpinner) {
				// A spinner's or gallery's entry, touched, becomes the selected one.
				((AbsSpinner) list).setSelection(position);
			}
			View child = list.getChildAt(position - list.getFirstVisiblePosition());
			list.performItemClick(child, position, list.getItemIdAtPosition(position));
			break;
		}
		case "back":
			device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "button":
			((android.app.AlertDialog) device.dialog()).getButton("positive".equals(step[1])
					? android.app.AlertDialog.BUTTON_POSITIVE : "negative".equals(step[1])
					? android.app.AlertDialog.BUTTON_NEGATIVE : android.app.AlertDialog.BUTTON_NEUTRAL)
					.performClick();
			break;
		case "notification":
			device.tapNotification(Integer.parseInt(step[1]));
			break;
		case "answer": {
			Activity top = device.top();
			Intent request = shadowOf(top).getNextStartedActivityForResult().intent;
			shadowOf(top).receiveResult(request, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File(step[1]).getAbsoluteFile())));
			break;
		}
		case "wait":
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + String.join(" ", step));
		}
		device.run("wait".equals(step[0]) ? Long.parseLong(step[1]) : 1000);
	}

	private static void show(Device device, String after) {
		Activity top = device.top();
		System.out.println("== after " + after + ": " + (top == null ? "no screen" : top.getClass().getSimpleName()));
		for (String text : device.visibleTexts()) {
			System.out.println("   " + text);
		}
		for (String toast : device.newToasts()) {
			System.out.println("   toast: " + toast);
		}
		for (String notification : device.newNotifications()) {
			System.out.println("   notification " + notification);
		}
		for (String sound : device.newSounds()) {
			System.out.println("   sound: " + sound);
		}
		if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
			System.out.println("   (the app ended its process)");
		}
	}

	private static void saveScreen(Activity activity, File file) throws Exception {
		if (activity == null) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + file);
	}
}
