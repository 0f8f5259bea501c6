/*
 * Drives registration end to end through the device and box fields that AppTest supplies. A good
 * start reaches the home screen and stores its settings, and each format error or box refusal
 * leaves the register form with a toast. Stored settings carry a later start straight home, and
 * the offline marker and notification follow the box going away and coming back.
 */
package com.renriro.ness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	@Test
	public void registeringWithTheBoxOpensTheHomeScreen() {
		startRegistered();

		assertTrue(device.top() instanceof EhomeActivity);
		assertTrue(box.registered().contains("101"));
		assertEquals("1", FileUtils.getIniKey("register"));
		assertEquals("127.0.0.1", FileUtils.getIniKey("intranet"));
		assertTrue("SIP registered after the keep-alive time", Constant.isSipRegistered);
		assertEquals(View.INVISIBLE, device.view("off_line").getVisibility());
	}

	@Test
	public void aPanelWithoutMobileDataRegisters() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the mobile entry to null, so the connectivity manager reports no mobile network at
		// all rather than a disconnected one.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		startRegistered();
		assertTrue(device.top() instanceof EhomeActivity);
	}

	@Test
	public void formatErrorsAndRefusalsAreTold() {
		device.launch(EhomeLoadingActivity.class);
		// Each row holds a number, a password and the expected toast: a number outside 100 to 109,
		// a password with a space, a wrong password, and a number the box does not know.
		String[][] cases = {
				{ "110", "1234", "The number must be 100 to 109" },
				{ "101", "12 34", "The password may only hold letters and digits" },
				{ "101", "9999", "Wrong number or password" },
				{ "109", "1234", "This number is not known to the control box" },
		};
		for (String[] c : cases) {
			register(c[0], c[1]);
			// Device.run idles the main looper in 20 ms steps for 1.5 s of real time, so the box's
			// answer and its toast can arrive.
			device.run(1500);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertTrue(device.top() instanceof RegisterActivity);
		}
		assertFalse(box.registered().contains("109"));
	}

	@Test
	public void nextStartWithStoredSettingsGoesHome() {
		startRegistered();
		device.shutdown();
		// The flag is static and outlives shutdown in this JVM, so it is cleared as a new process
		// would find it.
		Constant.isRegistered = false;

		device.launch(EhomeLoadingActivity.class);
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity
				&& box.registered().contains("101"), 10000));
	}

	@Test
	public void panelGoesOfflineWhenTheBoxStopsAndBackOnline() throws Exception {
		startRegistered();
		box.stop();
		assertTrue(device.runUntil(() -> device.view("off_line").getVisibility() == View.VISIBLE, 5000));
		assertTrue(shadowNotification() != null);

		box = startBox();
		assertTrue(device.runUntil(() -> device.view("off_line").getVisibility() == View.INVISIBLE, 15000));
		assertTrue(box.registered().contains("101"));
	}

	private android.app.Notification shadowNotification() {
		// Looks up the notification posted with id 0 and no tag; the result is null when none is
		// posted.
		android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		return org.robolectric.Shadows.shadowOf(nm).getNotification(0);
	}
}
