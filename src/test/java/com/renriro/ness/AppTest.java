package com.renriro.ness;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renriro.ness.device.Device;
import com.renriro.ness.device.DeviceRunner;
import com.renriro.ness.mfcb.ControlBox;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Runs the app on the device stand-in, with the control box stand-in on 127.0.0.1. The app keeps
 * its state in statics that outlive one test's application, so each test points them at its own.
 */
@RunWith(DeviceRunner.class)
public abstract class AppTest {
	protected Device device;
	protected ControlBox box;

	@Before
	public void setUpApp() throws Exception {
		Constant.ehomeContext = RuntimeEnvironment.getApplication();
		FileUtils.context = RuntimeEnvironment.getApplication();
		FileUtils.load();
		Constant.isRegistered = false;
		EhomeActivity.isRun = false;
		TcpClient.closeTcpSocket();
		device = new Device();
		box = startBox();
	}

	@After
	public void tearDownApp() {
		device.shutdown();
		box.stop();
	}

	protected static ControlBox startBox() throws Exception {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/mfcb/box.properties")) {
			config.load(in);
		}
		ControlBox box = new ControlBox(config);
		box.start();
		return box;
	}

	/** Fills the register form and presses register, as a person does. */
	protected void register(String number, String password) {
		type("et_register_phone_num", number);
		type("et_register_password", password);
		type("default_register_ipaddress", "127.0.0.1");
		type("tv_mac_address", "02:00:00:00:00:01");
		device.view("iv_register_confirm").performClick();
	}

	/** Starts the app and registers it as unit 101; returns on the home screen. */
	protected void startRegistered() {
		device.launch(EhomeLoadingActivity.class);
		register("101", "1234");
		device.runUntil(() -> device.top() instanceof EhomeActivity && Constant.isSipRegistered, 10000);
	}

	/** Touches the middle of a view on the top screen, as a finger does. */
	protected void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View screen = device.top().getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected void type(String id, String text) {
		((TextView) device.view(id)).setText(text);
	}
}
