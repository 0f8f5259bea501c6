package com.renriro.ness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.obbefen.soho.ipphone.InCallScreen;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.ui.PromptResetDefaultActivity;
import com.renriro.ness.ui.SecuritySetting;
import com.renriro.ness.upgrade.Upgrade;
import com.renriro.ness.upgrade.UpgradeReceiver;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class BoxEventTest extends AppTest {

	/**
	 * Returns the notification posted under this id, or null. The app uses drawable ids and plain
	 * numbers as notification ids.
	 */
	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/**
	 * A reset from the box shows the prompt screen, clears the "register" key to "0", opens the
	 * register screen and kills the process.
	 */
	@Test
	public void factoryResetOrderedByTheBoxRestartsAtTheLoadingScreen() throws Exception {
		startRegistered();
		box.command("reset 2");
		assertTrue(device.runUntil(() -> device.top() instanceof PromptResetDefaultActivity, 5000));
		assertEquals("The control box reset this panel to factory settings.",
				((TextView) device.view("tv_btn_reset_default_prompt")).getText().toString());
		assertEquals("0", FileUtils.getIniKey("register"));
		assertTrue(device.runUntil(() -> device.top() instanceof RegisterActivity, 6000));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void doorStationHealthShowsAndClearsItsNotification() throws Exception {
		startRegistered();
		box.command("health 2 1");
		assertTrue(device.runUntil(() -> notification(R.drawable.activate_bg) != null, 3000));
		assertNull(notification(R.drawable.activate_on));
		box.command("health 1 1");
		assertTrue(device.runUntil(() -> notification(R.drawable.activate_bg) == null, 3000));
	}

	@Test
	public void deviceChangeRebuildsTheUnitLists() throws Exception {
		startRegistered();
		// The list is emptied first so the check proves the device command rebuilt it, rather than
		// finding entries left from registration.
		EhomeActivity.IDPList.clear();
		box.command("device");
		assertTrue(device.runUntil(() -> EhomeActivity.IDPList.contains("104"), 3000));
		assertTrue(EhomeActivity.ODPList.contains("8001"));
	}

	@Test
	public void securityModeLabelFollowsAndAnAlarmClosesSettings() throws Exception {
		startRegistered();
		box.command("mode 1");
		assertTrue(device.runUntil(() -> "Reception".equals(((Button) device.view("home_outsecurity")).getText().toString()), 3000));
		assertEquals("Outside calls on", ((TextView) device.view("call_out_notice")).getText().toString());
		// Settings are opened first because a later mode change must leave SecuritySetting on top,
		// while an alarm must bring the home screen back.
		device.view("settings").performClick();
		device.run(300);
		box.command("mode 4");
		assertTrue(device.runUntil(() -> "Sleep".equals(((Button) device.view("home_outsecurity")).getText().toString()), 3000));
		assertTrue(device.top() instanceof SecuritySetting);
		box.command("alarm 1");
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity, 3000));
	}

	@Test
	public void anEventWhoseHeaderArrivesInTwoPartsIsRead() throws Exception {
		startRegistered();
		box.headerSplit = 20;
		box.command("mode 1");
		assertTrue(device.runUntil(() -> "Reception".equals(((Button) device.view("home_outsecurity")).getText().toString()), 3000));
		// Registration must still hold, showing the split header did not break the connection.
		assertTrue(Constant.isRegistered);
	}

	@Test
	public void alarmNotificationCallsTheLatestNumber() throws Exception {
		startRegistered();
		// Two alarms in a row; notification 98765 must open a call to the second number, so a
		// newer alarm replaces the older one's intent.
		for (String number : new String[] { "8001", "8002" }) {
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
					.sendBroadcast(new Intent("security.alarming").putExtra(InCallScreen.NUMBER, number));
			device.run(200);
		}
		assertEquals("8002", shadowOf(notification(98765).contentIntent).getSavedIntent().getStringExtra(InCallScreen.NUMBER));
	}

	@Test
	public void upgradeVersionsWithASuffixAreComparedWithoutIt() {
		Context app = RuntimeEnvironment.getApplication();
		TcpProcessAcceptedData.URL = "http://127.0.0.1/Ehome.apk";
		// With the suffix dropped, "1.0.0" must not count as an upgrade, so no notification 525
		// appears.
		TcpProcessAcceptedData.version = "NESS_1.0.0_0001";
		TcpProcessAcceptedData.upgradeStatus = 1;
		new UpgradeReceiver().onReceive(app, new Intent("20511"));
		assertNull("this version is no upgrade", notification(525));
		TcpProcessAcceptedData.version = "NESS_2.0_0001";
		TcpProcessAcceptedData.upgradeStatus = 2;
		// Both actions must post the offer for version "2.0". The notification is cancelled before
		// each run so that each assertion sees only that action's result.
		for (String action : new String[] { "20511", "-28659" }) {
			Constant.mNotificationManager.cancel(525);
			new UpgradeReceiver().onReceive(app, new Intent(action));
			assertNotNull(action, notification(525));
		}
	}

	@Test
	public void upgradeOfferIsDownloadedFromTheBoxAndReported() throws Exception {
		startRegistered();
		assertTrue(device.runUntil(() -> notification(525) != null, 3000));
		notification(525).contentIntent.send();
		assertTrue(device.runUntil(() -> !box.upgradeReports.isEmpty(), 8000));
		// The test checks the two fields of the first report the box receives.
		assertEquals(2, box.upgradeReports.get(0)[0]);
		assertEquals(0, box.upgradeReports.get(0)[1]);
	}

	@Test
	public void backKeyOnHomeAsksThenStopsServicesAndEndsTheProcess() {
		startRegistered();
		device.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		device.run(200);
		AlertDialog confirm = (AlertDialog) device.dialog();
		assertNotNull(confirm);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.run(500);
		assertNull(device.service(TcpAcceptData.class));
		assertNull(device.service(NotifyService.class));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// After exit, the keep-alive timer must be cleared to null.
		assertNull("no keep-alive outlives the service", TcpAcceptData.ppKeepAliveTimer);
		// The flag is cleared and the call state is changed. A phone listener still registered
		// would set the flag back to true.
		NotifyService.hasSystemCall = false;
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse("no phone listener outlives the service", NotifyService.hasSystemCall);
	}
}
