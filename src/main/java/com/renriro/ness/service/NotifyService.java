/*
 * Background service that reacts to in-process broadcasts by starting call, monitor and reset
 * screens, posting or cancelling notifications, reloading device lists and restarting the TCP
 * receiver service. onCreate registers the broadcast receiver and a phone-state listener, and
 * onDestroy unregisters both. A main-thread handler runs a two-press door-open sequence with
 * 6-second acknowledgement checks, fed by flags the receiver sets. Static fields and static
 * methods carry auto-test call settings so call code can chain make, answer and end steps on
 * timers. On device type 2 a polling thread keeps a key file reset to "00".
 */
package com.renriro.ness.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.ui.EhomeUIActivity;
import com.renriro.ness.ui.HotKeyOpenDoor;
import com.renriro.ness.ui.Monitor;
import com.renriro.ness.ui.Monitor_homegate;
import com.renriro.ness.ui.PromptResetDefaultActivity;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NotifyService extends Service {
    private static final String TAG = "NotifyService";
    /**
     * Holds the slideshow preference last read in the screen-off branch of the receiver.
     */
    private static boolean mSlideSwitch = false;
    public static String call_number = "";
    public final static int CANCEL_CALL = 1;
    public final static int ACCEPT_CALL = 2;
    public final static int PAGE_CALL = 3;
    public final static int WAIT_ANSWER = 4;
    public static int CALL_STATE;
    public static final String NOTIFYACTION = "notification show action";
    /**
     * Set by TeleListener: true while a system call is off-hook, or when one rings with no
     * intercom call active.
     */
    public static boolean hasSystemCall = false;
    /**
     * Loop condition of keyListener; onCreate sets it true before starting the thread and
     * onDestroy sets it false to end the loop.
     */
    private static boolean run = true;
    public static int IDLE = 0;

    private NotificationManager mNotificationManager;
    TelephonyManager mTelephonyMgr;
    TeleListener teleListener;

    /**
     * Acknowledgement from the "20481" broadcast when the monitor page is not running; the
     * Check_Received_OpendoorAck step reads it and then clears it.
     */
    boolean dataFlag = false;
    /**
     * Acknowledgement from the "20481" broadcast while the monitor page is running; the
     * Open_Door_Timeout step reads it and clears it.
     */
    boolean ackInMonitorHomegate = false;

    public static final String PREF_SWITCH_SLIDESHOW = "pref_gallery_slideshow_switch_key";

    /**
     * Message codes for handler; they only need to differ from one another within this handler.
     */
    final int OPEN_DOOR = 10000;
    final int Second_Confirm = 10001;
    final int Check_Received_OpendoorAck = 10002;
    final int Open_Door_Timeout = 10003;

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the service,
     * which for a Service is the main thread; Toasts and startActivity calls in it therefore run
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case OPEN_DOOR:
                // On the monitor page the door opens on the second press: the first OPEN_DOOR only
                // sets secondTimes to true, and the next one clears it, sends the command for
                // Monitor.doorType and posts a timeout check 6000 ms later.
                if (Monitor_homegate.isRunning) {
                    if (Monitor_homegate.secondTimes) {
                        Monitor_homegate.secondTimes = false;
                        TcpSendData.sendOpenDoorCmd(Monitor.doorType);
                        Message TOmsg = new Message();
                        TOmsg.what = Open_Door_Timeout;
                        handler.sendMessageDelayed(TOmsg, 6000);
                    } else {
                        Monitor_homegate.secondTimes = true;
                    }
                    System.out.println("HK open door: In Monitor homegate page");
                } else {
                    // Away from the monitor page a second press sends the command only when
                    // HotKeyOpenDoor has a nonzero door type; otherwise this message opens the
                    // HotKeyOpenDoor dialog and sets the flag, so the next press sends.
                    if (Monitor_homegate.secondTimes && HotKeyOpenDoor.doorType != 0) {
                        System.out.println("HK open door: Not in Monitor homegate page");

                        Monitor_homegate.secondTimes = false;
                        // Closes the open hotkey dialog through a local broadcast before the
                        // command is sent.
                        if (HotKeyOpenDoor.isRunning) {
                            Intent intent = new Intent();
                            intent.setAction("obbefen.broadcast.closedialog");
                            LocalBroadcastManager.getInstance(NotifyService.this).sendBroadcast(intent);
                        }
                        TcpSendData.sendOpenDoorCmd(HotKeyOpenDoor.doorType);
                        Message odMsg = new Message();
                        odMsg.what = Check_Received_OpendoorAck;
                        // After 6 s the ack check reads dataFlag, which the receiver sets from the
                        // "20481" result while the monitor page is not running.
                        handler.sendMessageDelayed(odMsg, 6000);
                    } else {
                        System.out.println("HK open door: Start the Dialog");
                        Monitor_homegate.secondTimes = true;
                        Intent mIntent = new Intent(NotifyService.this, HotKeyOpenDoor.class);
                        // A Service has no activity task, so starting an activity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);

                    }
                }

                break;
            case Check_Received_OpendoorAck:
                // With no ack within 6 s the user sees a failure toast and the two-press sequence
                // is disarmed; dataFlag is cleared in every case, so the next attempt waits for a
                // fresh ack.
                if (!dataFlag) {
                    hint(getString(R.string.hk_opendoor_fail));
                    Monitor_homegate.secondTimes = false;
                }
                dataFlag = false;
                break;
            case Open_Door_Timeout:
                // An ack received on the monitor page is used up here, so the timeout toast shows
                // only when none arrived.
                if (ackInMonitorHomegate) {
                    ackInMonitorHomegate = false;
                } else {
                    hint(getString(R.string.security_timeout));
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * Shows a short Toast from the service context; all calls in the shown code come from handler,
     * on the main thread.
     */
    public void hint(String b) {
        Toast.makeText(NotifyService.this, b, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps hasSystemCall in step with the telephony call state: IDLE gives false, OFFHOOK gives
     * true, and RINGING depends on the intercom call state.
     */
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(TAG, "***System call --->CALL_STATE_IDLE");
                hasSystemCall = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i(TAG, "***System call --->CALL_STATE_OFFHOOK");
                System.out.println("_________________________________       talk");
                hasSystemCall = true;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(TAG, "***System call --->CALL_STATE_RINGING");
                // Cleared first, so it stays false when the intercom call is hung up and becomes
                // true only in the else branch.
                hasSystemCall = false;
                // An incoming system call hangs up an active intercom call
                if (ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_CONNECT
                        || ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_WAITANSWER || ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_RINGING) {
                    // Exceptions from the hangup are only printed, so the listener keeps receiving
                    // call-state changes.
                    try {
                        ObbefenCallManagerAgent.Instance().hangup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    hasSystemCall = true;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Plain Binder whose onTransact only calls the superclass, so bound clients get no
     * service-specific calls through it.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        };
    };

    EhomeDialog dialog;
    ProgressDialog m_pDialog;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    PowerManager pm;
    PowerManager.WakeLock mWakeLock;

    private SharedPreferences mPrefs;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "NotifyService onCreate");
        // The listener is kept in teleListener so onDestroy can pass the same instance with
        // LISTEN_NONE to stop updates.
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(teleListener = new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registered with LocalBroadcastManager, so only broadcasts sent through
        // LocalBroadcastManager in this process reach the receiver.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFYACTION);
        filter.addAction("-28669");
        filter.addAction("-28666");
        filter.addAction("20481");
        filter.addAction("-28660");
        filter.addAction("-28655");

        filter.addAction("start.callincreen");
        filter.addAction("security.alarming");
        filter.addAction("start.monitor");
        filter.addAction("RestartTcpAcceptData");

        filter.addAction("-28656");
        filter.addAction("-20480");

        System.out.println("************************************======register message Receiver successfully==");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The key polling thread runs only for device type 2; run is set true first so its loop
        // starts.
        if (2 == RegisterActivity.getDeviceType()) {
            System.out.println("start key listener....");
            run = true;
            keyListener.start();
        }
    }

    /**
     * Posts the status notification under the id R.layout.change_camera_name, which the
     * NOTIFYACTION branch cancels with the same id; tapping it opens Constant.ACTIVITYCLASS with
     * SINGLE_TOP.
     */
    private void showNotification() {
        Intent mIntent = new Intent(this, Constant.ACTIVITYCLASS);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);

        Notification notify = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.start))
                .setSmallIcon(R.drawable.launcher_72).setContentIntent(contentIntent).build();
        mNotificationManager.notify(R.layout.change_camera_name, notify);
    }

    /**
     * cancelAll removes every notification this app has posted before the offline notice goes up
     * under id 101; auto-cancel removes it when tapped, which opens RegisterActivity.
     */
    private void notifyOffline() {
        Intent m_Intent = new Intent(this, RegisterActivity.class);
        PendingIntent m_PendingIntent = PendingIntent.getActivity(this, 0, m_Intent, 0);
        Notification notify = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name) + "  " + getString(R.string.offline_title)).setSmallIcon(R.drawable.ehome_offline)
                .setContentIntent(m_PendingIntent).build();

        notify.defaults = Notification.DEFAULT_LIGHTS;

        notify.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.cancelAll();
        mNotificationManager.notify(101, notify);
    }

    /**
     * Community-message notification under id 0, with sound, vibration and auto-cancel; the tap
     * opens EhomeUIActivity with the layout id and the EhomeActivity class name as extras.
     */
    private void notificationMe() {
        Intent mIntent = new Intent();
        NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println("************************************======Begin  Start Activity==");
        mIntent.putExtra(Constant.LAYOUTID, R.layout.community_msg_list);
        mIntent.putExtra(Constant.CLASSNAME, EhomeActivity.class.getName());
        mIntent.setClass(this, EhomeUIActivity.class);
        System.out.println("************************************======End Activity==");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);

        Notification notify = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.community_message))
                .setContentText(getString(R.string.community_msg_notify_content)).setSmallIcon(R.drawable.community_ic_notify).setContentIntent(contentIntent)
                .build();

        notify.defaults |= Notification.DEFAULT_SOUND;
        notify.defaults |= Notification.DEFAULT_VIBRATE;
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(0, notify);
    }

    /**
     * Index 0 uses id R.drawable.activate_bg and every other index uses R.drawable.activate_on, so
     * this must match the ids that showODPStatus posts.
     */
    private void cancelODPStatus(int odpIndex) {
        Constant.mNotificationManager.cancel(odpIndex == 0 ? R.drawable.activate_bg : R.drawable.activate_on);
    }

    /**
     * Relies on Constant.ehomeContext and Constant.mNotificationManager being set; with doorHealth
     * {0, 2}, index 1 gets the back-door title under the activate_on id.
     */
    private void showODPStatus(int odpIndex) {
        String title;
        if (odpIndex == 0)
            title = Constant.ehomeContext.getText(R.string.odp_front).toString();
        else
            title = Constant.ehomeContext.getText(R.string.odp_back).toString();
        Notification notify = new NotificationCompat.Builder(NotifyService.this)
                .setContentTitle(title)
                .setContentText(title)
                .setSmallIcon(R.drawable.launcher_72)
                .setContentIntent(
                        PendingIntent.getActivity(Constant.ehomeContext, 0, new Intent(Constant.ehomeContext, EhomeActivity.class), 0)).build();
        Constant.mNotificationManager.notify(odpIndex == 0 ? R.drawable.activate_bg : R.drawable.activate_on, notify);
    }

    /**
     * A number found in EhomeActivity.ODPList leads to a monitor broadcast, and any other number,
     * or a null list, to a call-screen broadcast; both carry the INCOMINGCALL type and the number.
     */
    private void showNotification(String number) {
        String title = Constant.ehomeContext.getText(R.string.notify_title).toString();
        Intent mIntent;
        if (EhomeActivity.ODPList != null && EhomeActivity.ODPList.contains(number))
            mIntent = new Intent("com.renriro.alarm.start.monitor").putExtra(InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(InCallScreen.NUMBER, number);
        else
            mIntent = new Intent("com.renriro.alarm.start.callincreen").putExtra(InCallScreen.CALL_TYPE, InCallScreen.INCOMINGCALL).putExtra(InCallScreen.NUMBER,
                    number);
        // Request code 0, so a later alarm reuses the existing PendingIntent with its own number.
        PendingIntent contentIntent = PendingIntent.getBroadcast(Constant.ehomeContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The fixed id 98765 means a newer alarm notification replaces the one shown before.
        Notification notify = new NotificationCompat.Builder(NotifyService.this).setContentTitle(title)
                .setContentText(DataConversion.str2phoneNum(number) + " " + title).setSmallIcon(R.drawable.launcher_72).setContentIntent(contentIntent).build();
        Constant.mNotificationManager.notify(98765, notify);
    }

    @Override
    public void onDestroy() {

        Log.i(TAG, "NotifyService onDestroy");
        // Undoes the onCreate registrations so the stopped service gets no further broadcasts or
        // call-state callbacks.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
        // Cancels the auto-test timer, dropping a MakeCallTask still pending on it.
        timer.cancel();
        // The key thread sees this at its next loop check, after at most its current 100 ms sleep.
        run = false;

        // Removes the key file the polling thread maintains; any exception from the delete is
        // ignored so super.onDestroy still runs.
        File f = new File("/data/key.log");
        try {
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception ex) {

        }

        super.onDestroy();
    }

    /**
     * Asks the launcher to create a home-screen shortcut that opens EhomeActivity; "duplicate"
     * false asks it not to add a second copy.
     */
    private void addShortcut() {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));// 快捷方式的标题
        shortcutIntent.putExtra("duplicate", false);
        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        intent2.setComponent(new ComponentName(this.getPackageName(), EhomeActivity.class.getName()));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);// 快捷方式的动作
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.launcher_72));// 快捷方式的图标
        // Sent with the context's sendBroadcast rather than LocalBroadcastManager, because the
        // launcher runs in another process.
        NotifyService.this.sendBroadcast(shortcutIntent);
        Log.i(TAG, "create shortcut");
    }

    /**
     * The RestartTcpAcceptData and NOTIFYACTION checks each run independently, and then a single
     * if/else-if chain picks at most one of the remaining actions.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The 3000 ms wait runs on a new thread, so onReceive, which runs on the main thread,
            // is not blocked between the stop and the start.
            if (action.equalsIgnoreCase("RestartTcpAcceptData")) {
                stopService(new Intent(NotifyService.this, TcpAcceptData.class));
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        startService(new Intent(NotifyService.this, TcpAcceptData.class));
                    };
                }.start();

            }

            // NOTIFYSTATUS 1 with a registered device shows the status notification; any other
            // status cancels it, and status 1 without registration does neither.
            if (action.equalsIgnoreCase(NOTIFYACTION)) {
                boolean isRegistered = Constant.isRegistered;

                if (Constant.NOTIFYSTATUS == 1) {
                    if (isRegistered)
                        showNotification();
                } else {
                    mNotificationManager.cancel(R.layout.change_camera_name);
                }
            }
            if (action.equalsIgnoreCase("-20480")) {
                System.out.println("************************************======Receive new message==");
            }
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {

                Log.i(TAG, "get SCREEN_OFF action");

                mPrefs = PreferenceManager.getDefaultSharedPreferences(NotifyService.this);

                mSlideSwitch = mPrefs.getBoolean(PREF_SWITCH_SLIDESHOW, false);
                if (mSlideSwitch) {
                }

            }

            else if (intent.getAction().equals("-28666")) {
                // Stays 0 unless resetType is 2, 3 or 4, and the prompt starts with that value
                // whenever result is true; for example resetType 3 sets REGISTER to "0", blanks
                // both server addresses and passes 3.
                byte reset_type = 0;

                Log.d(TAG, "get TcpProcessAcceptedData.EVT_MFCB_TO_IDP_RESET_DEFAULT reset type is " + TcpProcessAcceptedData.resetType);

                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    if (TcpProcessAcceptedData.resetType == 2) {
                        reset_type = 2;

                        FileUtils.reset2default();
                    }
                    if (TcpProcessAcceptedData.resetType == 3) {
                        reset_type = 3;
                        FileUtils.setIniKey(Constant.REGISTER, "0");
                        FileUtils.setIniKey(Constant.SERVERADDRESS, "");
                        FileUtils.setIniKey(Constant.SERVERADDRESS_2, "");

                    }
                    if (TcpProcessAcceptedData.resetType == 4) {
                        FileUtils.reset2default();
                        reset_type = 4;
                    }
                    System.out.println("**************RESET_EGW_IP--restart apk---->" + reset_type);
                    Intent mIntent = new Intent(NotifyService.this, PromptResetDefaultActivity.class);
                    // reset_type is a byte, so the extra is stored as a byte and has to be read
                    // back with getByteExtra.
                    mIntent.putExtra("reset_type", reset_type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);

                }
            }
            else if (action.equalsIgnoreCase("20481")) {
                // Routes the ack to whichever door-open path is active, matching the flag that the
                // pending handler check will read.
                if (!Monitor_homegate.isRunning)
                    dataFlag = intent.getBooleanExtra("result", false);
                else
                    ackInMonitorHomegate = intent.getBooleanExtra("result", false);
            }

            else if (action.equals("-28660")) {
                Log.i(TAG, "get EVT_MFCB_TO_IDP_SYNCHRONIZE_DEVICE action");
                // The device-type map is rebuilt before the IDP, ODP and SMP lists are reloaded.
                EhomeActivity.newDeviceTypeMap();
                EhomeActivity.getIDP();
                EhomeActivity.getODP();
                EhomeActivity.getSMP();
            }

            else if (action.equals("start.callincreen")) {
                // Sets InCallScreen.isRun before the activity starts and then sets
                // Constant.ACTIVITYCLASS to EhomeActivity; the NOTIFYACTION broadcast reposts the
                // status notification so its tap target is EhomeActivity.
                InCallScreen.isRun = true;
                Log.d(TAG, "**********start.callincreen");
                Intent i = new Intent(NotifyService.this, InCallScreen.class);
                i.putExtra(InCallScreen.CALL_TYPE, intent.getStringExtra(InCallScreen.CALL_TYPE));
                i.putExtra(InCallScreen.NUMBER, intent.getStringExtra(InCallScreen.NUMBER));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                Constant.ACTIVITYCLASS = EhomeActivity.class;
                LocalBroadcastManager.getInstance(NotifyService.this).sendBroadcast(new Intent(NOTIFYACTION));
            }

            else if (action.equals("start.monitor")) {
                // The caller number is kept in the static call_number before Monitor_homegate
                // starts, and the same number is also passed as an extra.
                Monitor_homegate.isRunning = true;
                call_number = intent.getStringExtra(InCallScreen.NUMBER);
                Log.d(TAG, "************start.monitor");
                Intent i = new Intent(NotifyService.this, Monitor_homegate.class);

                i.putExtra(InCallScreen.CALL_TYPE, intent.getStringExtra(InCallScreen.CALL_TYPE));
                i.putExtra(InCallScreen.NUMBER, intent.getStringExtra(InCallScreen.NUMBER));

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                Constant.ACTIVITYCLASS = EhomeActivity.class;
                LocalBroadcastManager.getInstance(NotifyService.this).sendBroadcast(new Intent(NOTIFYACTION));
            } else if (action.equals("security.alarming")) {
                Log.d(TAG, "security.alarming");
                showNotification(intent.getStringExtra(InCallScreen.NUMBER));
            } else if (action.equals("-28656")) {
                Log.d(TAG, "get EVT_MFCB_TO_ODP_AUTOTEST cmd");
                setAutoTest();
            } else if (action.equals("-28655")) {
                Log.d(TAG, "get EVT_MFCB_TO_IDP_REPORT_ODP_STATUS");
                // A doorHealth value of 2 posts the notification for that index, and any other
                // value cancels it, so each report refreshes every index.
                for (int i = 0; i < TcpProcessAcceptedData.doorHealth.length; i++) {
                    if (TcpProcessAcceptedData.doorHealth[i] == 2) {
                        Log.d(TAG, "ODP " + i + " not work,show notification");
                        showODPStatus(i);
                    } else {
                        Log.d(TAG, "ODP " + i + " work,canecl notification");
                        cancelODPStatus(i);
                    }
                }
            }

        }

    }

    /**
     * callCommand 2 stops the test; any other value starts a cycle from the values in
     * TcpProcessAcceptedData, with seconds converted to milliseconds (callDuringTime 30 becomes
     * 30000).
     */
    private void setAutoTest() {
        String ownNumber = FileUtils.getIniKey(Constant.PHONENUM);
        boolean overTask = TcpProcessAcceptedData.callCommand == 2;

        if (overTask) {
            System.out.println("over task");
            autoTest = false;
            autoAnswer = false;
            timer.cancel();
            // A cancelled java.util.Timer rejects new tasks, so a fresh one is created for the
            // next test cycle.
            timer = new Timer();
        } else {
            autoTest = true;
            caller = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.callerNumber, TcpProcessAcceptedData.callerNumberLength);
            callee = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.calleeNumber, TcpProcessAcceptedData.calleeNumberLength);
            callDuringTime = TcpProcessAcceptedData.callDuringTime * 1000;
            callIntervalTime = TcpProcessAcceptedData.callIntervalTime * 1000;
            callCloser = TcpProcessAcceptedData.callCloser == 1;
            System.out.println("caller " + caller);
            System.out.println("callee " + callee);
            System.out.println("callDuringTime " + callDuringTime);
            System.out.println("callIntervalTime " + callIntervalTime);
            System.out.println("callCloser " + callCloser);
            System.out.println("autoTest " + autoTest);

            // Needs getIniKey to return a non-null number. Only the caller device places the first
            // call, and does so at once; a device whose number equals both caller and callee does
            // both.
            if (ownNumber.equals(caller)) {
                System.out.println("MakeCallTask start...callIntervalTime is " + callIntervalTime);
                timer.schedule(new MakeCallTask(callee, callCloser, callDuringTime), 0);
            }
            if (ownNumber.equals(callee)) {
                autoAnswer = true;
            } else {
                autoAnswer = false;
            }
        }

    }

    /**
     * Static so the static methods below, called from call code, can read the test settings
     * without a service instance.
     */
    static boolean callCloser;
    static int callDuringTime;
    static int callIntervalTime;
    static String caller;
    static String callee;

    static boolean autoTest = false;
    /**
     * Only the first call of a test cycle runs on this timer; the static methods below schedule
     * their tasks on new Timer instances, which timer.cancel does not reach.
     */
    Timer timer = new Timer();

    /**
     * Runs only on the calling side (autoTest true and autoAnswer false), placing the next call
     * callIntervalTime ms later; an interval of 10 s gives 10000 ms.
     */
    public static void makeNextCall() {
        System.out.println("Enter makeNextCall with " + autoTest + " " + autoAnswer);
        if (autoTest && !autoAnswer) {
            System.out.println("MakeNextCall with " + callIntervalTime);
            new Timer().schedule(new MakeCallTask(callee, callCloser, callDuringTime), callIntervalTime);
        }
    }

    private static boolean autoAnswer = false;

    /**
     * Only on the called side does an incoming test call get answered, 3000 ms after this is
     * called.
     */
    public static void autoAnswer() {
        System.out.println("AnswerCallTask start...  autoTest is " + autoTest + " and autoAnswer is " + autoAnswer);
        if (autoTest && autoAnswer) {
            new Timer().schedule(new AnswerCallTask(), 3000);
        }
    }

    /**
     * Stops the tone, then answers on a Timer thread after 1 ms; unlike autoAnswer it does not
     * check the test flags.
     */
    public static void acceptCall() {
        ObbefenCallManagerAgent.stopTone();
        new Timer().schedule(new AnswerCallTask(), 1);
    }

    /**
     * callCloser picks the side that hangs up: true makes the caller end the call, false the
     * callee; with callCloser true and a 30 s duration, the caller ends it 30000 ms later.
     */
    public static void endCall() {
        if (autoTest && callCloser && !autoAnswer) {
            System.out.println("EndCallTask start... callDuringTime is " + callDuringTime);
            new Timer().schedule(new EndCallTask(), callDuringTime);
        }

        if (autoTest && !callCloser && autoAnswer) {
            System.out.println("EndCallTask start... callDuringTime is " + callDuringTime);
            new Timer().schedule(new EndCallTask(), callDuringTime);
        }

    }

    /**
     * Answers the call through the call manager agent, passing 0 as the argument.
     */
    private static class AnswerCallTask extends TimerTask {

        @Override
        public void run() {
            ObbefenCallManagerAgent.Instance().AnswerCall(0);
        }

    }

    /**
     * Ends the call through the call manager agent, passing 0 as the first argument.
     */
    private static class EndCallTask extends TimerTask {

        @Override
        public void run() {
            ObbefenCallManagerAgent.Instance().EndCall(0);
        }
    }

    /**
     * run passes only number to MakeCall, with 0 as the first argument.
     */
    private static class MakeCallTask extends TimerTask {
        String number;
        boolean endCall;
        int triggerTime;

        public MakeCallTask(String number, boolean endCall, int triggerTime) {
            this.number = number;
            this.endCall = endCall;
            this.triggerTime = triggerTime;
        }

        @Override
        public void run() {
            ObbefenCallManagerAgent.Instance().MakeCall(0, number);
        }
    }

    /**
     * Public so other code can schedule the tone stop on its own Timer.
     */
    public static class stopToneTask extends TimerTask {

        @Override
        public void run() {
            ObbefenCallManagerAgent.stopTone();
        }
    }

    /**
     * Assigned in onCreate and unregistered in onDestroy, so onDestroy needs onCreate to have run.
     */
    private BroadcastReceiver receiver;

    // Polls the key state file and resets it to "00" whenever it holds anything else
    Thread keyListener = new Thread(new Runnable() {
        // The same path that onDestroy deletes.
        File f = new File("/data/key.log");

        @Override
        public void run() {
            while (run) {
                FileWriter fw = null;
                BufferedWriter bw = null;
                try {
                    // A newly created file is read on the next pass; continue skips the sleep at
                    // the loop end, so the wait is still 100 ms.
                    if (!f.exists()) {
                        System.out.println("file is not exist,create file");
                        f.createNewFile();
                        SystemClock.sleep(100);
                        continue;
                    } else {
                        FileReader fr = new FileReader(f);
                        // Only the first line is read; an empty file gives null from readLine,
                        // which differs from "00", so it is rewritten as well.
                        BufferedReader br = new BufferedReader(fr, 8);
                        String sContent = br.readLine();
                        br.close();
                        if (!"00".equals(sContent)) {
                            // FileWriter truncates the file, so it then holds just "00" and a line
                            // separator.
                            fw = new FileWriter(f);
                            bw = new BufferedWriter(fw, 8);
                            bw.write("00");
                            bw.newLine();
                            bw.close();
                            fw.close();
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the writers again when an exception was thrown between opening and
                    // closing them; BufferedWriter ignores close after it is already closed.
                    if (bw != null && fw != null) {
                        try {
                            bw.close();
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sets the poll rate at about ten reads per second until run turns false.
                SystemClock.sleep(100);
            }
        }
    });
}
