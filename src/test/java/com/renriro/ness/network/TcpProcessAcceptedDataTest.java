/*
 * Feeds hand-built frames straight into TcpProcessAcceptedData.processData and checks its static
 * fields and the local broadcasts it sends. Each broadcast action is the frame type in decimal, so
 * a type with the top bit set appears as a negative number, and the main looper is idled so queued
 * broadcasts reach the receivers.
 */
package com.renriro.ness.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.renriro.ness.service.TcpAcceptData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TcpProcessAcceptedDataTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Builds a 40-byte header with the type big-endian in bytes 34 and 35 and the body length in
	 * byte 39, followed by the body bytes; byte 39 holds only the low 8 bits of that length.
	 */
	private static byte[] frame(int type, int... body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[40];
		header[1] = 3;
		header[34] = (byte) (type >> 8);
		header[35] = (byte) type;
		header[39] = (byte) body.length;
		out.write(header, 0, 40);
		for (int b : body) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/**
	 * The returned list fills only as the main looper delivers; LocalBroadcastManager matches
	 * receivers when a broadcast is sent, so a receiver registered later misses earlier frames.
	 */
	private List<Intent> received(String action) {
		List<Intent> got = new ArrayList<>();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	@Test
	public void keepAliveAckResetsTheUnansweredCount() {
		// 0x500F is 20495 in decimal.
		List<Intent> acks = received("20495");
		// Starts from a nonzero count so a reset to 0 can be seen.
		TcpAcceptData.keepAliveCount = 2;
		TcpProcessAcceptedData.processData(frame(0x500F), ctx);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, TcpAcceptData.keepAliveCount);
		assertEquals(1, acks.size());
	}

	@Test
	public void registerRefusalCarriesItsReasonAsSignedAction() {
		// 0x5000 is 20480; the body's second byte, 1, becomes registerFailReason.
		List<Intent> acks = received("20480");
		TcpProcessAcceptedData.processData(frame(0x5000, 0, 1, 0), ctx);
		// 0x9006 is 36870, which as a signed 16-bit value is 36870 - 65536 = -28666.
		List<Intent> events = received("-28666");
		TcpProcessAcceptedData.processData(frame(0x9006, 1, 3), ctx);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(acks.get(0).getBooleanExtra("result", true));
		assertEquals(1, TcpProcessAcceptedData.registerFailReason);
		assertEquals(true, events.get(0).getBooleanExtra("result", false));
		assertEquals(3, TcpProcessAcceptedData.resetType);
	}

	@Test
	public void deviceListKeepsSmpTypesAfterIdpTypesAndTwoDoors() {
		// one IDP "101", one ODP "8001" door 1, one SMP "200" type 3, no IPP, no BOD
		TcpProcessAcceptedData.processData(frame(0x5017, 1,
				1, 3, '1', '0', '1', 0, 1, 2,
				1, 4, '8', '0', '0', '1', 0, 1, 1,
				1, 3, '2', '0', '0', 0, 1, 3,
				0, 0), ctx);
		// The SMP's type 3 follows the IDP's type 2 in one array, while the door arrays are sized
		// for two doors with only door 1 marked.
		assertArrayEquals(new byte[] { 2, 3 }, TcpProcessAcceptedData.IDPType);
		assertEquals(1, TcpProcessAcceptedData.ODPNum);
		assertArrayEquals(new byte[] { 1, 0 }, TcpProcessAcceptedData.ODPType);
		assertEquals(2, TcpProcessAcceptedData.ODPNumber.length);
		assertNull(TcpProcessAcceptedData.bod_number);
	}

	@Test
	public void truncatedFrameIsDroppedWithoutThrowingOrChangingLists() {
		// A complete list with one IDP first sets IDPNum to 1.
		TcpProcessAcceptedData.processData(frame(0x5017, 1, 1, 3, '1', '0', '1', 0, 1, 2, 0, 0, 0, 0), ctx);
		// Registered after the first frame, so only the truncated frame's broadcast could be
		// counted here.
		List<Intent> acks = received("20503");
		// This body declares two IDP entries but ends partway through the first, so the frame must
		// be dropped: IDPNum stays 1 and nothing is broadcast.
		TcpProcessAcceptedData.processData(frame(0x5017, 1, 2, 3, '1', '0'), ctx);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TcpProcessAcceptedData.IDPNum);
		assertEquals(0, acks.size());
	}
}
