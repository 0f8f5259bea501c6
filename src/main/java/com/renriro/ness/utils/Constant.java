/*
 * Central holder for app-wide values, most of them compile-time constants: feature switches,
 * device scene and type codes with display names, preference key names, storage paths, timing
 * values and intent or extra strings. A few fields are non-final statics that act as shared global
 * state across the app, such as registration flags, the notification manager, the activity class
 * and the Android context. FileUtils reads several of these: DATAFILE and the key names for its
 * settings file, FILEPATH for the device-type marker, BACKGROUNDKEY for the wallpaper, and
 * ehomeContext for resource and content access.
 */
package com.renriro.ness.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.renriro.ness.EhomeActivity;

public class Constant {
	/**
	 * Being static final booleans, these switches are compile-time constants, so checks against
	 * them are folded into callers when they are compiled; changing one needs a rebuild of every
	 * user.
	 */
	public static final boolean ISSMP_ONLY = true;
	public static final boolean ISIDP = false;
	public static final boolean isTestVersion = false;
	public static final boolean ISPHOTO = true;
	public static final boolean ISDEBUG = false;
	public static final boolean ISCOMMUNITY = false;
	public static final boolean FORMOBILE = false;
	/**
	 * Non-final, so other code may swap the activity class at run time.
	 */
	public static Class ACTIVITYCLASS = EhomeActivity.class;
	/***standard deivce model************/
	public static final byte NULL_SCENE = -1;
	public static final byte BED_ROOM = 0;
	public static final byte KITCHEN = 1;
	public static final byte LIVING_ROOM = 2;
	/*mode*/
	public static final byte MODE_TYPE = 100;
	/*binary swithc device*/
	public static final byte BINARY_SWITCH_TYPE = 0;
	public static final String BINARY_SWITCH_NAME = "Binary switch";
	public static final String NULL_SET_NAME = "";
	public static final byte NULL_SET_TYPE = 101;
	public static final String SYSTEM_VERSION = "Android2.2";
	public static final String LOCALMACSTRING = "localmacstring";
	public static final String LOCALMAC = "localmac";
	/**
	 * Mutable holder that starts empty; it is filled elsewhere at run time.
	 */
	public static String LOCALMACADDRESS = "";
	
	/*dimmer switch*/
	public static final byte DIMMER_SWITCH_TYPE = 1;
	public static final String DIMMER_SWITCH_NAME = "Dimmer switch";

	/*IR sensor*/
	public static final byte IR_SENSOR_TYPE = 2;

	/*curtain*/
	public static final byte CURTAIN_TYPE = 3;
	public static final String CURTAIN_NAME = "Curtain";

	/*power meter*/
	public static final byte POWER_METER_TYPE = 4;
	public static final String POWER_METER_NAME = "Power meter";

	/*TV set*/
	public static final byte TV_SET_TYPE = 5;
	public static final String TV_SET_NAME = "TV SET";

	/*DVD set*/
	public static final byte DVD_SET_TYPE = 6;
	public static final String DVD_SET_NAME = "DVD";

	/*Air condition*/
	public static final byte AIR_CONDITION_TYPE = 7;
	public static final String AIR_CONDITON_NAME = "Air Condition";

	/*IP camera*/
	public static final byte IP_CAMERA_TYPE = 8;
	public static final String IP_CAMERA_NAME = "IP cammer";

		/*IP sensor*/
	public static final String IP_SENSOR_NAME = "IP sensor";

	/*DO*/
	public static final byte DO_TYPE = 9;
	public static final String DO_NAME = "DO";

	/*DI*/
	public static final byte DI_TYPE = 10;
	public static final String DI_NAME = "DI";

	/*SOUND*/
	public static final byte SOUND_TYPE = 11;

	/**
	 * Shared and null until some caller assigns it, so users must check before posting.
	 */
	public static NotificationManager mNotificationManager = null;
	public static final String ACTION_REGISTER_TIMEOUT = "register timeout";
	public static final String ACTION_REGISTERING = "is registering";
	public static final String ACTION_NO_NETWORK = "no network";
	public static final String KEY_OFFLINE_REASON = "offline reason";
	public static final String KEY_POWER_SAVE = "is power save";
	/*end standard device define***/
	public static final String VIEWID = "viewId";
	/**
	 * Global mutable flags read and written from several places with no synchronization here.
	 */
	public static boolean isRegistered = false;
	public static boolean isSipRegistered = false;

	public static final String CLASSNAME = "className";
	public static final String LAYOUTCALSS = "layoutClass";
	public static final String LAYOUTID = "layoutId";
	public static int SMP_TYPE = 0;
	public static int NOTIFYSTATUS = 1;
	public static String VISITORABLUMDIRECTORY = "/sdcard/visitorablum/intercom";
	/**
	 * The OLD keys are the earlier names for the internet and intranet server addresses, kept
	 * beside the current KEY_INTERNET and KEY_INTRANET names.
	 */
	public static final String KEY_INTERNET_OLD = "DNSIP";
	public static final String KEY_INTRANET_OLD = "DefaultServerIP";
	public static final String KEY_INTERNET = "internet";
	public static final String KEY_INTRANET = "intranet";
	/**
	 * Non-final, yet its value is used as a settings key; FileUtils.reset2default stores an empty
	 * entry under whatever it holds at that moment.
	 */
	public static String CURRENT_IP = "current_ip";
	public static final String BACKGROUNDKEY = "background";
	/**
	 * FileUtils.isMobile tests only whether this file exists, while FileUtils.getDeviceType reads
	 * its first line as the device type.
	 */
	public static final String FILEPATH = "/sdcard/files.txt";
	public static final String MODELPATH = "/sdcard/model.txt";
	public static final String DEVICETYPE = "devicetype";
	public static final String SERVERADDRESS = "serveraddress";
	public static final String SERVERADDRESS_2 = "serveraddress2";

	/**
	 * Name of the Properties file in the app's private storage that FileUtils loads and rewrites.
	 */
	public static final String DATAFILE = "ehome.ini";

	public static final String SECURITYPASSWORD = "securitypassword";
	public static final String RINGPATH = "ringPath";

	/*user data*/
	public static final String PHONENUM = "phonenum";
	public static final String REGISTERPASSWORD = "registerpassword";
	/**
	 * FileUtils.reset2default sets this key to "0".
	 */
	public static final String REGISTER = "register";

	/*publish data*/
	public static final String RINGTYPE = "ringType";
	public static final String RINGDIRECTORY = "/sdcard/ring";
	/*set get device data timeout time interval*/
	public static final int GET_VALUE_TIMEDELAY = 20000;
	public static final int SET_VALUE_TIMEDELAY = 500;
	public static final int GETDATATIMEOUT = 10000;
	/*get data fail*/
	public static final int GETDATAFAIL = 9999;
	/*current version*/
	public static String SOFTWARE_VERSION = "";

	/*audio library paths*/
	public static final String audiolibpath = "/data/data/com.renriro.ness/lib/libITRI.so";
	public static final String audiofilepath = "/data/data/com.renriro.ness/libITRI.so";
	/**
	 * Must be set before FileUtils.setBackground runs, which uses it for the content resolver,
	 * strings and toasts.
	 */
	public static Context ehomeContext = null;

	/**
	 * All members are static; instances carry no state.
	 */
	public Constant()
	{

	}
}
