package com.obbefen.soho.ipphone;

import android.app.Activity;

public class InCallScreen extends Activity {
	public static final String CALL_TYPE = "call type";
	public static final String NUMBER = "number";
	public static final String INCOMINGCALL = "incoming call";
	public static final String OUTGOINGCALL = "outgoing call";
	public static final String BROADCAST_CALL = "broadcast call";
	public static final String Dia_OUTGOINGCALL = "dial outgoing call";
	public static boolean isRun = false;
	public static long base = 0;
}
