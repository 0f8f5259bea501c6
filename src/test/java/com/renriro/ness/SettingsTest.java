/*
 * Exercises each settings page, opened by its cell position in the settings grid after a
 * registered start: ring and background choices, re-registration, access cards, volumes and audio
 * gains, factory reset, the units list and power save. Pages are reached through the device's view
 * lookup by resource-id name, and results are checked in the ini keys, on the box, in spinner
 * positions or in scheduled alarms.
 */
package com.renriro.ness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.ui.AudioParameter;
import com.renriro.ness.ui.EhomeUIActivity;
import com.renriro.ness.utils.CommonUitls;
import com.renriro.ness.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class SettingsTest extends AppTest {

	/**
	 * Registers first, then taps the given cell of the settings grid; the pauses let each screen
	 * and the chosen page appear before the caller looks up its views.
	 */
	private void openPage(int position) {
		startRegistered();
		device.view("settings").performClick();
		device.run(300);
		tap(((GridView) device.view("sec_setting")).getChildAt(position));
		device.run(500);
	}

	/**
	 * getChildAt counts from the first visible child, so position matches the adapter position
	 * only while the list is scrolled to its top.
	 */
	private void item(String id, int position) {
		AdapterView<?> list = (AdapterView<?>) device.view(id);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private String text(String id) {
		return ((TextView) device.view(id)).getText().toString();
	}

	@Test
	public void ringSettingSavesTheChosenDoorRingAndDefaultClearsIt() throws Exception {
		// A sound file is copied into /sdcard/ring as bell.wav so the ring dialog has a known
		// entry to pick.
		File rings = new File("/sdcard/ring");
		rings.mkdirs();
		Files.copy(new File("src/main/res/raw/busytone.wav").toPath(), new File(rings, "bell.wav").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try {
			openPage(0);
			device.view("ibtn_ring_setting_door_ring").performClick();
			device.run(200);
			ListView list = (ListView) ((ViewGroup) device.view("dialog_content")).getChildAt(0);
			// The dialog list is assumed to follow the order of File.list, so the file's index
			// there is its item position.
			int bell = java.util.Arrays.asList(rings.list()).indexOf("bell.wav");
			list.performItemClick(null, bell, bell);
			device.view("btn_dialog_ok").performClick();
			assertEquals("/sdcard/ring/bell.wav", FileUtils.getIniKey("ring1"));

			device.view("ibtn_ring_setting_default_ring").performClick();
			// The default ring button clears ring1 to an empty string at once, without a dialog.
			assertEquals("", FileUtils.getIniKey("ring1"));
		} finally {
			// Removed in finally so later tests see the ring directory without it, even when an
			// assertion fails.
			new File(rings, "bell.wav").delete();
		}
	}

	@Test
	public void pickedBackgroundShowsAndDefaultRemovesIt() throws Exception {
		openPage(1);
		device.view("btn_custom_background").performClick();
		Activity page = device.top();
		// The custom background button starts a chooser for a result; the activity shadow records
		// that request instead of opening another app.
		Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picture = Uri.fromFile(new File("src/main/res/drawable/door.png").getAbsoluteFile());
		// Delivers the picked picture to the page's onActivityResult as if the chooser had
		// answered with it.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture.toString(), FileUtils.getIniKey("background"));
		assertTrue(device.view("rl_sub").getBackground() instanceof BitmapDrawable);

		device.view("btn_default_background").performClick();
		device.run(300);
		assertEquals("", FileUtils.getIniKey("background"));
	}

	@Test
	public void updateRegistrationReRegistersOnlyWhenChanged() {
		openPage(2);
		// With the number unchanged, confirming does not re-register and only shows the Registered
		// toast.
		device.view("iv_register_confirm").performClick();
		assertEquals("Registered", ShadowToast.getTextOfLatestToast());

		// A changed number makes the page register again, so the box lists 102 and the ini stores
		// it.
		type("et_register_phone_num", "102");
		device.view("iv_register_confirm").performClick();
		assertTrue(device.runUntil(() -> box.registered().contains("102"), 10000));
		assertEquals("102", FileUtils.getIniKey("phonenum"));
	}

	@Test
	public void accessCardsAreListedAddedAndEdited() throws Exception {
		openPage(3);
		ListView cards = (ListView) device.view("lv_card_reader_card_list");
		// The card list is filled from the box after the page opens, so the count is polled rather
		// than read once.
		assertTrue(device.runUntil(() -> cards.getCount() == 2, 5000));

		device.view("iv_card_reader_add_card").performClick();
		assertTrue(device.runUntil(() -> text("tv_card_reader_status").equals("Hold a card to the reader"), 5000));
		// The box is asked to report card 00777777; after the add mode is cancelled the list holds
		// three cards.
		box.command("card 00777777");
		device.view("iv_card_reader_cancel_add_card").performClick();
		assertTrue(device.runUntil(() -> cards.getCount() == 3, 5000));

		item("lv_card_reader_card_list", 0);
		device.run(200);
		type("et_card_reader_modify_name", "Anne");
		// The second status radio is the one shown afterwards as Lost.
		device.view("statradio2").performClick();
		device.view("btn_dialog_ok").performClick();
		// Waits for the list to be redrawn with the edited entry before reading its fields.
		assertTrue(device.runUntil(() -> cards.getChildCount() > 0
				&& text("tv_card_reader_card_info_name").equals("Anne"), 5000));
		assertEquals("Lost", text("tv_card_reader_card_info_status"));
	}

	@Test
	public void volumesComeFromTheBoxAndDndIsSaved() {
		openPage(4);
		item("gv_volume_setting", 0);
		// The volume dialog loads its spinner positions from the box, so the test waits for sp2 to
		// reach 3 before reading sp1.
		assertTrue(device.runUntil(() -> device.dialog() != null && device.view("sp2") != null
				&& ((Spinner) device.view("sp2")).getSelectedItemPosition() == 3, 5000));
		assertEquals(5, ((Spinner) device.view("sp1")).getSelectedItemPosition());
		((Spinner) device.view("sp1")).setSelection(7);
		((Spinner) device.view("sp3")).setSelection(1);
		device.run(200);
		device.view("btn_dialog_ok").performClick();
		// Position 1 of sp3 is stored as DND true once OK is pressed.
		assertEquals("true", FileUtils.getIniKey("DND"));

		item("gv_volume_setting", 0);
		// Reopening the dialog must show sp1 at 7, the value saved a moment before.
		assertTrue(device.runUntil(() -> device.view("sp1") != null
				&& ((Spinner) device.view("sp1")).getSelectedItemPosition() == 7, 5000));
		device.view("btn_dialog_cancel").performClick();

		item("gv_volume_setting", 1);
		device.run(300);
		assertTrue(device.top() instanceof AudioParameter);
		assertEquals("Microphone gain", text("audiotv01"));
		// Takes the next of five positions, wrapping round: from 2 it picks 3, and from 4 it picks
		// 0, so the choice always differs from the current one.
		int gain = (((Spinner) device.view("audiospinner01")).getSelectedItemPosition() + 1) % 5;
		((Spinner) device.view("audiospinner01")).setSelection(gain);
		device.run(200);
		device.view("audiobtn01").performClick();
		device.run(300);
		item("gv_volume_setting", 1);
		device.run(300);
		// Reopening the audio page reads the gain back from the gain file.
		assertEquals("the gain file keeps the gain", gain, ((Spinner) device.view("audiospinner01")).getSelectedItemPosition());
	}

	@Test
	public void aLongGainFileIsKeptWholeAndOneWithoutGainsStillOpens() throws Exception {
		openPage(4);
		File gains = new File("/data/data/com.renriro.ness/libITRI.so");
		// A comment of over 6000 characters is appended, so saving has to keep a long file's
		// trailing content intact.
		String tail = "<!-- " + "x".repeat(6000) + " -->\n";
		Files.write(gains.toPath(), (new String(Files.readAllBytes(gains.toPath())) + tail).getBytes());
		item("gv_volume_setting", 1);
		device.run(300);
		device.view("audiobtn01").performClick();
		device.run(300);
		assertTrue("the rest of the file stays", new String(Files.readAllBytes(gains.toPath())).endsWith(tail));
		// The file now holds only that comment and no gains, yet the audio page must still open.
		Files.write(gains.toPath(), tail.getBytes());
		item("gv_volume_setting", 1);
		device.run(300);
		assertTrue(device.top() instanceof AudioParameter);
	}

	@Test
	public void factoryResetNeedsTheBoxToAcceptThePassword() {
		openPage(5);
		assertEquals("101", text("tv_version_phone_number"));
		assertEquals("NESS_1.0.0", text("tv_version_ap_version"));
		// The first password, 0000, must be refused, leaving registration and the service in
		// place; the second, 1234, must reset the panel.
		String[] passwords = { "0000", "1234" };
		for (String password : passwords) {
			device.view("iv_version_information_retrieve").performClick();
			device.run(200);
			((AlertDialog) device.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			device.run(200);
			((TextView) ((ViewGroup) device.view("dialog_content")).getChildAt(0)).setText(password);
			device.view("btn_dialog_ok").performClick();
			device.run(1500);
			if (password.equals("0000")) {
				assertEquals("1", FileUtils.getIniKey("register"));
				assertNotNull(device.service(TcpAcceptData.class));
				// If the refusal left another screen on top, cell 5 of the settings grid is tapped
				// again before the next try.
				if (!(device.top() instanceof EhomeUIActivity)) {
					item("sec_setting", 5);
					device.run(500);
				}
			}
		}
		// After the accepted reset the register flag is 0, the number is empty, and the register
		// form comes back.
		assertEquals("0", FileUtils.getIniKey("register"));
		assertEquals("", FileUtils.getIniKey("phonenum"));
		assertTrue(device.runUntil(() -> device.top() instanceof RegisterActivity, 3000));
	}

	@Test
	public void unitsListFromSettingsOnlyShows() {
		openPage(6);
		GridView units = (GridView) device.view("gv_display_ext_phone");
		// The box reports four units; tapping one from settings starts no call, and the call
		// manager's state stays 0.
		assertTrue(device.runUntil(() -> units.getCount() == 4, 5000));
		item("gv_display_ext_phone", 0);
		device.run(500);
		assertEquals(0, ObbefenCallManagerAgent.Instance().getState());
		assertTrue(device.top() instanceof EhomeUIActivity);
	}

	@Test
	public void powerSaveMovesKeepAlivesToAlarmsAndBack() {
		openPage(7);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Turning power save on stores the ini key and schedules an alarm for keep-alives; turning
		// it off cancels the alarm and sets the keep-alive timer again.
		device.view("t_Btn_powersave").performClick();
		assertTrue(CommonUitls.isPowerSaveOn());
		assertEquals("true", FileUtils.getIniKey("is power save"));
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

		device.view("t_Btn_powersave").performClick();
		assertFalse(CommonUitls.isPowerSaveOn());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertNotNull(TcpAcceptData.ppKeepAliveTimer);
	}
}
