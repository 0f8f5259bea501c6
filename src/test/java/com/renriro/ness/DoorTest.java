package com.renriro.ness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;
import com.renriro.ness.ui.GuestPhoto;
import com.renriro.ness.ui.HotKeyOpenDoor;
import com.renriro.ness.ui.Monitor;
import com.renriro.ness.ui.Monitor_homegate;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DoorTest extends AppTest {

	/**
	 * The resource id the view's background came from, through the Robolectric shadow. This lets
	 * tests compare drawables such as door and door_opend by id.
	 */
	private int background(String id) {
		return shadowOf(device.view(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * True once the door screen shows a snapshot in guestphoto, which is the sign that video from
	 * the door has arrived.
	 */
	private boolean pictureShown() {
		return device.top() instanceof Monitor_homegate
				&& ((ImageView) device.view("guestphoto")).getDrawable() != null;
	}

	/**
	 * The open button asks for confirmation in a dialog. It then shows door_opend and returns to
	 * door by itself within eight seconds.
	 */
	@Test
	public void watchTheFrontDoorOpenItMuteSpeakerAndHangUp() {
		startRegistered();
		device.view("monitor").performClick();
		assertTrue(device.runUntil(() -> device.top() instanceof Monitor
				&& device.view("monitor_homegate").getVisibility() == View.VISIBLE, 5000));
		assertEquals("Front door", ((TextView) device.view("txt_odp_name")).getText().toString());
		device.view("monitor_homegate").performClick();

		assertTrue(device.runUntil(this::pictureShown, 10000));
		assertEquals(R.drawable.door, background("monitor_homegate_btn01"));
		device.view("monitor_homegate_btn01").performClick();
		device.run(300);
		((AlertDialog) device.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.runUntil(() -> background("monitor_homegate_btn01") == R.drawable.door_opend, 5000));
		assertTrue("the door closes again", device.runUntil(
				() -> background("monitor_homegate_btn01") == R.drawable.door, 8000));

		// The mute button must change its background. The hands-free button must show one of the
		// two speaker drawables.
		int muted = background("monitor_homegate_btn04");
		device.view("monitor_homegate_btn04").performClick();
		device.run(200);
		assertTrue(muted != background("monitor_homegate_btn04"));
		device.view("monitor_homegate_handfree").performClick();
		device.run(200);
		assertTrue(background("monitor_homegate_handfree") == R.drawable.speaker_on
				|| background("monitor_homegate_handfree") == R.drawable.speaker_off);

		// Hanging up returns to the Monitor list, not to the home screen.
		device.view("monitor_homegate_btn05").performClick();
		assertTrue(device.runUntil(() -> device.top() instanceof Monitor, 5000));
	}

	@Test
	public void incomingDoorCallRingsShowsTheDoorAndIsAnswered() throws Exception {
		// Records every ring.service.action broadcast; the receiver is registered before the ring
		// so the first tone request is caught.
		List<Intent> tones = new ArrayList<>();
		startRegistered();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						tones.add(intent);
					}
				}, new IntentFilter("ring.service.action"));
		box.command("ring 8001");
		assertTrue(device.runUntil(this::pictureShown, 10000));
		assertTrue(device.runUntil(() -> !tones.isEmpty(), 2000));
		// The first tone request must carry ring type 7, and a sound must actually start playing.
		assertEquals(7, tones.get(0).getIntExtra("ringType", 0));
		assertTrue("the ring tone plays", device.runUntil(() -> device.newSounds().stream().anyMatch(s -> s.endsWith(" plays")), 2000));

		device.view("monitor_homegate_btn05").performClick();
		// Pressing btn05 answers the call. The test waits for the call agent to reach state 4 and
		// for the button to switch to the hang-up drawable.
		assertTrue(device.runUntil(() -> ObbefenCallManagerAgent.Instance().getState() == 4, 5000));
		device.run(200);
		assertEquals(R.drawable.monitor_homegate_talk_hang_up, background("monitor_homegate_btn05"));
		device.view("monitor_homegate_btn05").performClick();
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity, 5000));
	}

	@Test
	public void unansweredDoorCallMarksANewVisitor() throws Exception {
		startRegistered();
		box.command("ring 8002");
		assertTrue(device.runUntil(() -> device.top() instanceof Monitor_homegate, 8000));
		device.run(1000);
		box.command("bye");
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity, 5000));
		assertEquals("1", FileUtils.getIniKey("newguest"));
	}

	@Test
	public void visitorLogShowsOpensAndDeletesPictures() throws Exception {
		// The album is emptied first so the gallery count of two comes only from the pictures
		// written here.
		File album = new File(Constant.VISITORABLUMDIRECTORY);
		album.mkdirs();
		for (File f : album.listFiles()) {
			f.delete();
		}
		// The door drawable's bytes serve as picture content under two timestamp names.
		byte[] jpeg = Files.readAllBytes(new File("src/main/res/drawable/door.png").toPath());
		for (String name : new String[] { "2026-12-01-10_00_00.jpg", "2026-12-01-10_00_01.jpg" }) {
			Files.write(new File(album, name).toPath(), jpeg);
		}
		try {
			startRegistered();
			device.view("visitor_log").performClick();
			assertTrue(device.runUntil(() -> device.top() instanceof GuestPhoto
					&& ((android.widget.Gallery) device.view("gallery")).getCount() == 2, 5000));
			// The preview must be taller than the thumbnail strip.
			assertTrue("the picture shows large", device.view("switcher").getHeight() > device.view("gallery").getHeight());
			android.widget.Gallery gallery = (android.widget.Gallery) device.view("gallery");
			// The second picture is chosen and the adapter is refreshed. The viewer must still
			// open the second listed file, so a data refresh must not reset the selection.
			gallery.setSelection(1);
			device.run(200);
			((android.widget.BaseAdapter) gallery.getAdapter()).notifyDataSetChanged();
			device.run(200);
			device.view("switcher").performClick();
			Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			assertEquals("the chosen picture stays chosen", new File(album, album.list()[1]).getPath(), viewer.getData().getPath());
			device.run(200);

			// A one-second press and release on the preview is a long press. It must open the menu
			// and must start no viewer.
			View preview = device.view("switcher");
			long down = SystemClock.uptimeMillis();
			preview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			preview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull("a long press opens no viewer", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			android.widget.ListView menu = (android.widget.ListView) ((android.view.ViewGroup) device.view("dialog_content")).getChildAt(0);
			// Menu item 1 must leave one picture. After a second long press, item 0 must leave
			// none.
			menu.performItemClick(null, 1, 1);
			assertTrue(device.runUntil(() -> album.list().length == 1, 3000));
			device.view("switcher").performLongClick();
			device.run(200);
			menu = (android.widget.ListView) ((android.view.ViewGroup) device.view("dialog_content")).getChildAt(0);
			menu.performItemClick(null, 0, 0);
			assertTrue(device.runUntil(() -> album.list().length == 0, 3000));
		} finally {
			for (File f : album.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Launching the screen sets isRunning. Choosing the back door stores 2 in doorType.
	 */
	@Test
	public void hotKeyDoorChoiceKeepsTheDoorAndClosesOnRequest() {
		startRegistered();
		device.launch(HotKeyOpenDoor.class);
		assertTrue(HotKeyOpenDoor.isRunning);
		device.view("hk_back").performClick();
		assertEquals(2, HotKeyOpenDoor.doorType);
		// The close broadcast must finish the screen. onDestroy must then clear isRunning, leaving
		// the home screen on top.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("obbefen.broadcast.closedialog"));
		device.run(200);
		assertTrue(device.top() instanceof EhomeActivity);
		assertEquals(false, HotKeyOpenDoor.isRunning);
	}
}
