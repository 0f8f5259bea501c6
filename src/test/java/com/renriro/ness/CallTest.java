package com.renriro.ness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.ui.CallActivity;
import com.renriro.ness.service.RingService;
import com.renriro.ness.ui.EhomeUIActivity;
import com.renriro.ness.ui.PhoneActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallTest extends AppTest {

	private void tapGrid(String grid, int position) {
		tap(((GridView) device.view(grid)).getChildAt(position));
	}

	/**
	 * The elapsed time becomes visible only once the call is answered, so this separates ringing
	 * from talking.
	 */
	private boolean connected() {
		return device.top() instanceof InCallScreen
				&& device.view("elapsedTime").getVisibility() == View.VISIBLE;
	}

	private String text(String id) {
		return ((TextView) device.view(id)).getText().toString();
	}

	@Test
	public void callAnotherUnitFromTheCallTileAndHangUp() {
		startRegistered();
		device.view("call_ext").performClick();
		// The call tile's grid must list four other units; the first one is 104, named Study.
		assertTrue(device.runUntil(() -> device.view("gv_display_ext_phone") != null
				&& ((GridView) device.view("gv_display_ext_phone")).getCount() == 4, 5000));
		tapGrid("gv_display_ext_phone", 0);

		assertTrue(device.runUntil(this::connected, 5000));
		assertEquals("104", text("phoneNumber"));
		assertEquals("Study", text("name"));
		device.view("hangup").performClick();
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeUIActivity, 5000));
		// InCallScreen.isRun must be false after hang-up, not only after the screen change.
		assertEquals(false, InCallScreen.isRun);
	}

	@Test
	public void incomingUnitCallIsAnsweredOrRejected() throws Exception {
		startRegistered();
		box.command("ring 104");
		assertTrue(device.runUntil(() -> device.top() instanceof InCallScreen, 5000));
		assertEquals(View.VISIBLE, device.view("accept").getVisibility());
		device.view("accept").performClick();
		assertTrue(device.runUntil(this::connected, 5000));
		// The far side ends the answered call, which must return the app to the home screen.
		box.command("bye");
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity, 5000));

		// A second ring is refused before answering by pressing hangup.
		box.command("ring 104");
		assertTrue(device.runUntil(() -> device.top() instanceof InCallScreen, 5000));
		device.view("hangup").performClick();
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity, 5000));
	}

	@Test
	public void phoneMenuReachesUnitsAndTheOutsideLine() {
		startRegistered();
		device.view("phone_call").performClick();
		device.run(300);
		assertTrue(device.top() instanceof PhoneActivity);
		// Grid item 2 opens the outside-line dialer; item 0 opens EhomeUIActivity.
		tapGrid("gv_phone", 2);
		device.run(300);
		assertTrue(device.top() instanceof CallActivity);
		((TextView) device.view("callee")).setText("5551234");
		device.view("call").performClick();
		assertTrue(device.runUntil(this::connected, 5000));
		// Outside numbers are dialled with the OUTLINE_CALL_1 prefix in front of the typed digits.
		assertEquals(PhoneActivity.OUTLINE_CALL_1 + "5551234", text("phoneNumber"));
		device.view("hangup").performClick();
		assertTrue(device.runUntil(() -> device.top() instanceof CallActivity, 5000));

		// The dialer is closed to get back to PhoneActivity's grid.
		device.top().finish();
		device.run(300);
		tapGrid("gv_phone", 0);
		device.run(300);
		assertTrue(device.top() instanceof EhomeUIActivity);
	}

	@Test
	public void automaticCallTestOrderedByTheBoxDialsAndEnds() throws Exception {
		startRegistered();
		// The box orders unit 101, this panel, to call 104. The call must connect and then end by
		// itself.
		box.command("autotest 101 104 1 3600 1");
		assertTrue(device.runUntil(this::connected, 5000));
		assertEquals("104", text("phoneNumber"));
		assertTrue(device.runUntil(() -> device.top() instanceof EhomeActivity, 5000));
		box.command("autotest stop");
	}

	@Test
	public void aToneStartsAgainAfterAStop() {
		startRegistered();
		// Drains sounds already recorded, so each step below sees only the sounds it caused.
		device.newSounds();
		for (int ringType : new int[] { RingService.PLAYRINGTONE, RingService.STOP, RingService.PLAYRINGTONE }) {
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
					.sendBroadcast(new Intent(RingService.RINGSERVICEACTION).putExtra("ringType", ringType));
			device.run(200);
			// After a stop, a second play request must start the tone again rather than be
			// ignored.
			assertEquals(ringType == RingService.STOP ? "ringtone_60seconds stops" : "ringtone_60seconds plays",
					String.join(",", device.newSounds()));
		}
	}
}
