/*
 * Turns broadcasts into actions. On boot it resets the TCP client socket and starts
 * ControlService. Two alarm actions open the in-call screen or the monitor screen, copying the
 * call type and number extras. The "timer_of_25s" and "timer_of_180s" actions run TcpAcceptData's
 * matching static handlers. An intent carries one action, so at most one of the separate if blocks
 * runs.
 */
package com.renriro.ness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.renriro.ness.network.TcpClient;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.ui.Monitor_homegate;
import com.renriro.ness.utils.DataConversion;
import com.obbefen.soho.ipphone.InCallScreen;

import java.util.Calendar;

public class ServiceBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "ServiceBroadcastReceiver";
    public final static String action_boot = Intent.ACTION_BOOT_COMPLETED;

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(action_boot)) {
			System.out.println("ServiceBroadcastReceiver***********get action_boot and Power on devices start apk service.... ");
            // Resets the TCP client socket before starting ControlService.
            TcpClient.closeTcpSocket();
            Intent intent2 = new Intent(context, ControlService.class);
			context.startService(intent2);
		}

		if (action.equals("com.renriro.alarm.start.callincreen")) {
			Intent i = new Intent(context, InCallScreen.class);
			i.putExtra(InCallScreen.CALL_TYPE,
					intent.getStringExtra(InCallScreen.CALL_TYPE));
			i.putExtra(InCallScreen.NUMBER,
					intent.getStringExtra(InCallScreen.NUMBER));
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
			// which is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

		if (action.equals("com.renriro.alarm.start.monitor")) {
			Intent i = new Intent(context, Monitor_homegate.class);
			i.putExtra(InCallScreen.CALL_TYPE,
					intent.getStringExtra(InCallScreen.CALL_TYPE));
			i.putExtra(InCallScreen.NUMBER,
					intent.getStringExtra(InCallScreen.NUMBER));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
        if (action.equals("timer_of_25s"))
        {
            Log.d(TAG, "timer_of_25s launched");
            TcpAcceptData.doLaunchOf25s();
        }

        if (action.equals("timer_of_180s")) {
			Log.d(TAG, "timer_of_180s launched");
            TcpAcceptData.doLaunchOf180s();
		}
    }

    /**
     * Decodes TcpProcessAcceptedData's time bytes as UTF-8 using synTimeLength. Only text exactly
     * 19 characters long is parsed, reading digits at fixed positions: year 0–4, month 5–7, day
     * 8–10, hour 11–13, minute 14–16, second 17–19. Any other length only logs an error, and
     * non-digit fields throw NumberFormatException.
     */
    private void setSystemTime() {
        String systemTime = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.synchronizedTime, TcpProcessAcceptedData.synTimeLength);
        Log.d(TAG, "systemtime is " + systemTime);
        if (systemTime.length() == 19) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, Integer.parseInt(systemTime.substring(0, 4)));
            // Calendar months are zero-based, so a month field of "03" is stored as 2.
            c.set(Calendar.MONTH, Integer.parseInt(systemTime.substring(5, 7)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(systemTime.substring(8, 10)));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(systemTime.substring(11, 13)));
            c.set(Calendar.MINUTE, Integer.parseInt(systemTime.substring(14, 16)));
            c.set(Calendar.SECOND, Integer.parseInt(systemTime.substring(17, 19)));

            long when = c.getTimeInMillis();
            // Sets the wall clock; without the system permission to change the time,
            // setCurrentTimeMillis returns false and the clock is left unchanged.
            SystemClock.setCurrentTimeMillis(when);
        } else {
            Log.e(TAG, "synchronizetime fail,time format is error");
        }
    }
}
