/*
 * Runs the login screen of a phone client and holds the static helpers that set up its call
 * engine. A register click validates the extension, password, intranet server and MAC, then
 * persists them. It picks the intranet or internet server, sends a register command over TCP and
 * arms a timeout. Results arrive as a local "20480" broadcast that the inner receiver turns into
 * MyHandler messages. A first timeout retries once on the other address, and success persists the
 * state and opens EhomeActivity. initCallConfig fills a SIP configuration XML and either starts,
 * reconfigures or restarts the call manager agent, sharing xml, isBoot and localIp with
 * initCallConfigDND.
 */
package com.renriro.ness;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.adapter.EhomeDialog;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.utils.CommonUitls;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class RegisterActivity extends Activity implements View.OnClickListener {
    /**
     * Same default SIP configuration text that initCallConfig builds inline before substituting
     * the real account, addresses and ports.
     */
    static final String CONFIG = "<Config><System_DTMFType>1</System_DTMFType><System_ForwardTimeOut>voicemail</System_ForwardTimeOut><System_ForwardTimeOutTime>20</System_ForwardTimeOutTime><System_DND>0</System_DND><System_AutoAnswer>0</System_AutoAnswer><System_CallCompletion>0</System_CallCompletion><System_TransferOnHook>0</System_TransferOnHook><System_EnableHoldReminder>0</System_EnableHoldReminder><System_HoldReminderInterval>60</System_HoldReminderInterval><System_SIP_SessionTime>60</System_SIP_SessionTime><System_SIP_MinSE>30</System_SIP_MinSE><System_SIP_RegisterTime>180</System_SIP_RegisterTime><System_SilenceSuppression>0</System_SilenceSuppression><System_RFC2833Payload>101</System_RFC2833Payload><System_CallWaiting>0</System_CallWaiting><System_UserAgent></System_UserAgent><System_MAC>112233445566</System_MAC><System_RingingTimeout>90</System_RingingTimeout><NetworkType>1</NetworkType><IPAddress>192.168.1.4</IPAddress><IPAddressV6>::</IPAddressV6><IPSubnetMask>255.255.255.0</IPSubnetMask><IPGateway>192.168.1.1</IPGateway><IPDomainServer1>192.168.1.1</IPDomainServer1><LocalSipPort>7080</LocalSipPort><LocalSecuritySipPort>7081</LocalSecuritySipPort><RTPPortStart>49300</RTPPortStart><RTPTos>0</RTPTos><SIPSingnalTos>0</SIPSingnalTos><Network_NATtype>0</Network_NATtype><Line_Enable>1</Line_Enable><Line_Extention>101</Line_Extention><Line_User>101</Line_User><Line_Password>101</Line_Password><Line_DisplayName>101</Line_DisplayName><Line_SipProxy>192.168.1.10</Line_SipProxy><Line_SipProxyPort>5060</Line_SipProxyPort><Line_SipRegistrar>192.168.1.10</Line_SipRegistrar><Line_SipRegistrarPort>5060</Line_SipRegistrarPort><Line_BKSipRegistrarPort>5060</Line_BKSipRegistrarPort><Line_SipOutboundProxy>0.0.0.0</Line_SipOutboundProxy><Line_SipOutboundPort>5060</Line_SipOutboundPort><Line_MWI_Address>0.0.0.0</Line_MWI_Address><Line_MWI_Port>5060</Line_MWI_Port><Line_VoiceMailAccount>voicemail</Line_VoiceMailAccount><Line_DialPlan>8000</Line_DialPlan><Line_PTime>1</Line_PTime><Line_Codec1>3</Line_Codec1><Line_Codec2>0</Line_Codec2><Line_Codec3>1</Line_Codec3><Line_Codec4>255</Line_Codec4><Line_Codec5>255</Line_Codec5><Line_Codec6>255</Line_Codec6><Line_Codec7>255</Line_Codec7><Line_G723_Bitrate>0</Line_G723_Bitrate><Line_G726_Bitrate>0</Line_G726_Bitrate><Line_CLIP>1</Line_CLIP><Line_CLIR>0</Line_CLIR><Line_SRTP_Type>0</Line_SRTP_Type><Line_PickupKey>**</Line_PickupKey><Line_EnableRTPStatistic>0</Line_EnableRTPStatistic><Line_RTPStatisticServer>0.0.0.0</Line_RTPStatisticServer><Line_RTPStatisticServerPort>10000</Line_RTPStatisticServerPort><Line_NATtype>0</Line_NATtype><Line_STUNServer>stunserver.org</Line_STUNServer><Line_STUNPort>3478</Line_STUNPort><Line_STUNUser/><Line_STUNPasswd/><Line_SipTransport>0</Line_SipTransport><Line_ServiceProvider>4</Line_ServiceProvider><Line_IntercomCode>*80</Line_IntercomCode><Line_SIPRegExpireTime>180</Line_SIPRegExpireTime><Line_EnableVideo>1</Line_EnableVideo><Line_VideoCodec1>6</Line_VideoCodec1><Line_VideoCodec2>255</Line_VideoCodec2><Line_VideoCodec3>255</Line_VideoCodec3><Line_VideoCodec4>255</Line_VideoCodec4><Line_VideoCodec5>255</Line_VideoCodec5><Line_VideoCodec6>255</Line_VideoCodec6></Config>";

    private Button btnRegister;
    private Button btnDemo;
    private EditText edtPassword;
    private EditText edtPhoneNumber;
    private EditText edtInternet;
    private EditText edtIntranet;
    private TextView txtMac;
    private TextView txtVersion;
    private ProgressDialog dlgRegistering;

    private Toast toast;

    /**
     * Delay in milliseconds for each register attempt; with the single fallback retry the dialog
     * can stay up for two periods, first timeout at 5000 ms and final failure at 10000 ms.
     */
    public final static int REGISTER_TIMEOUT = 5000;
    /**
     * Message codes handled by MyHandler: the timeout code is only ever posted delayed, while the
     * failure and success codes come from onCreate or the broadcast receiver.
     */
    public final static int MESSAGE_REGISTER_TIMEOUT = 0;
    public final static int MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_NOT_FOUND = 2;
    public final static int MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_ERROR = 3;
    public final static int MESSAGE_REGISTER_FAILED_UNKNOWN = 4;
    public final static int MESSAGE_REGISTER_SUCCESS = 5;

    /**
     * Static so other components can see it; set true in onCreate and false in onDestroy.
     */
    public static boolean isregistering = false;
    /**
     * Limits each register attempt to one fallback to the other server address; sendData resets it
     * and the first timeout sets it.
     */
    private boolean isChanged = false;
    /**
     * True only while running in demo mode; the exit dialog uses it to clear the persisted demo
     * and register keys.
     */
    public static boolean isdemo = false;
    /**
     * Snapshots of the address fields taken in sendData; the timeout handler compares
     * TcpClient.serverIPAddress against them to find the alternate address.
     */
    private String intranet = "";
    private String internet = "";
    private static final String TAG = "RegisterActivity";

    private Handler handler;
    /**
     * Accepts exactly the ten extensions 100 to 109: "105" passes, while "110" and "1050" fail.
     */
    public static final String nameReg = "^10[0-9]$";
    /**
     * One or more ASCII letters or digits, so an empty password or one with punctuation fails.
     */
    public static final String pwdReg = "^[a-z0-9A-Z]+$";
    public static final String serverReg = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

    /**
     * Local address last used for the call engine; initCallConfig compares a new address with it
     * to decide between a re-register and a full restart.
     */
    public static String localIp = "";
    public static String localSIPPort = "";
    private BroadcastReceiver broadcastReceiver;
    /**
     * initCallConfig writes twice this value as the SIP registration expiry, so 28 becomes 56.
     */
    public static int sendKeepliveTime = 28;
    /**
     * False until the first initCallConfig call has started the call manager; afterwards later
     * calls reconfigure it instead.
     */
    private static boolean isBoot = false;
    /**
     * Last configuration XML built by initCallConfig; null until then, and the base that
     * initCallConfigDND edits.
     */
    private static String xml = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register);
        initViews();
        handler = new MyHandler();
        // Persisting "0" matters because the receiver drops every result while this key reads "1".
        FileUtils.setIniKey(Constant.REGISTER, "0");
        isregistering = true;
        // Starts the background services that this screen and the exit path in stopService later
        // stop again.
        startService(new Intent(this, TcpAcceptData.class));
        startService(new Intent(this, NotifyService.class));
        startService(new Intent(this, RingService.class));
        // A missing extra reads as 0, which shows nothing; 2 and 1 map to the two credential
        // failures and any other nonzero value to the generic failure toast.
        byte offlineReason = getIntent().getByteExtra(Constant.KEY_OFFLINE_REASON, (byte) 0);
        if (offlineReason == 2) {
            handler.sendEmptyMessage(MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_NOT_FOUND);
        } else if (offlineReason == 1) {
            handler.sendEmptyMessage(MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_ERROR);
        } else if (offlineReason != 0) {
            handler.sendEmptyMessage(MESSAGE_REGISTER_FAILED_UNKNOWN);
        }
        // Stops the keep-alive scheduling kept in TcpAcceptData's static fields: alarms when power
        // saving is on, timers otherwise. Each timer is nulled after cancel so a later null check
        // sees it as gone.
        if (CommonUitls.isPowerSaveOn()) {
            if (TcpAcceptData.mAlarmManager != null) {
                TcpAcceptData.mAlarmManager.cancel(TcpAcceptData.pIntentOf180s);
                TcpAcceptData.mAlarmManager.cancel(TcpAcceptData.pIntentOf25s);
            }
        } else {
            if (TcpAcceptData.ppKeepAliveTimer != null) {
                TcpAcceptData.ppKeepAliveTimer.cancel();
                TcpAcceptData.ppKeepAliveTimer = null;
            }
            if (TcpAcceptData.sipKeepAliveTimer != null) {
                TcpAcceptData.sipKeepAliveTimer.cancel();
                TcpAcceptData.sipKeepAliveTimer = null;
            }
        }
    }

    /**
     * Binds the widgets and refills them from the ini store, so the form shows the values saved by
     * the last sendData or getNetInfo.
     */
    private void initViews() {
        btnRegister = (Button) findViewById(R.id.iv_register_confirm);
        btnRegister.setOnClickListener(this);
        btnDemo = (Button) findViewById(R.id.btn_demo);
        btnDemo.setOnClickListener(this);
        // The demo button keeps its click listener but stays hidden, so it only responds if made
        // visible elsewhere.
        btnDemo.setVisibility(View.INVISIBLE);
        edtPassword = (EditText) findViewById(R.id.et_register_password);
        edtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPhoneNumber = (EditText) findViewById(R.id.et_register_phone_num);
        edtInternet = (EditText) findViewById(R.id.et_register_ipaddress);
        edtIntranet = (EditText) findViewById(R.id.default_register_ipaddress);
        txtMac = (TextView) findViewById(R.id.tv_mac_address);
        txtVersion = ((TextView) findViewById(R.id.version_info));
        txtVersion.setText(Constant.SOFTWARE_VERSION);

        // One shared toast whose text is swapped, so a new message replaces the one on screen
        // instead of queuing behind it.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        dlgRegistering = new ProgressDialog(this);
        // Not cancelable, so only the timeout path or the receiver can dismiss it.
        dlgRegistering.setCancelable(false);
        edtPhoneNumber.setText(FileUtils.getIniKey(Constant.PHONENUM));
        edtPassword.setText(FileUtils.getIniKey(Constant.REGISTERPASSWORD));
        edtInternet.setText(FileUtils.getIniKey(Constant.KEY_INTERNET));
        edtIntranet.setText(FileUtils.getIniKey(Constant.KEY_INTRANET));
        txtMac.setText(FileUtils.getIniKey(Constant.LOCALMAC));
    }

    /**
     * Clears the demo flag, both persisted and in memory, before a real registration, and only
     * sends when the network check passes; otherwise a toast is shown and nothing is saved.
     */
    private void onRegisterClicked() {
        FileUtils.setIniKey("isdemo", "");
        isdemo = false;
        if (CommonUitls.isNetWorkAvailable(Constant.ehomeContext)) {
            sendData();
        } else {
            toast.setText(R.string.no_network);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; it asks for confirmation and returns true so the
        // default handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.exit));
            builder.setMessage(getString(R.string.are_you_sure));
            builder.setPositiveButton(getString(R.string.card_reader_is_safemode_yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Local broadcast to in-process receivers registered for this action,
                            // sent before the services are stopped.
                            LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(
                                    new Intent("com.renriro.killprocess"));
                            Constant.NOTIFYSTATUS--;

                            // In demo mode the persisted demo and register keys are cleared so the
                            // next launch starts unregistered.
                            if (isdemo) {
                                FileUtils.setIniKey("isdemo", "");
                                FileUtils.setIniKey(Constant.REGISTER, "0");
                            }

                            // Exit runs off the UI thread: it waits 500 ms, stops the services,
                            // brings up the home screen, cancels the keep-alive alarms or timers,
                            // then kills this process. Any exception is swallowed.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        stopService();

                                        Intent home = new Intent(Intent.ACTION_MAIN);
                                        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        home.addCategory(Intent.CATEGORY_HOME);
                                        startActivity(home);
                                        if (CommonUitls.isPowerSaveOn()) {
                                            if (TcpAcceptData.mAlarmManager != null) {
                                                Log.d(TAG,
                                                        "======RegisterActivity:519---mAlarmManager.cancel 180s and25s");
                                                TcpAcceptData.mAlarmManager.cancel(TcpAcceptData.pIntentOf180s);
                                                TcpAcceptData.mAlarmManager.cancel(TcpAcceptData.pIntentOf25s);
                                            }
                                        } else {
                                            if (TcpAcceptData.ppKeepAliveTimer != null) {
                                                TcpAcceptData.ppKeepAliveTimer.cancel();
                                                TcpAcceptData.ppKeepAliveTimer = null;
                                            }
                                            if (TcpAcceptData.sipKeepAliveTimer != null) {
                                                TcpAcceptData.sipKeepAliveTimer.cancel();
                                                TcpAcceptData.sipKeepAliveTimer = null;
                                            }
                                        }
                                        android.os.Process.killProcess(android.os.Process
                                                .myPid()); // 获取PID
                                                           // 退出程序
                                        ActivityManager mActivityMgr = (ActivityManager)
                                                getSystemService(ACTIVITY_SERVICE);
                                        mActivityMgr
                                                .killBackgroundProcesses(getPackageName());
                                    } catch (Exception e) {
                                    }
                                }
                            }.start();
                        }
                    });
            // The neutral button only dismisses; dismiss can throw IllegalArgumentException if the
            // dialog's window is already gone, so that case is caught.
            builder.setNeutralButton(getString(R.string.card_reader_is_safemode_no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops all four services, including ControlService, which this class does not start itself.
     */
    private void stopService() {
        stopService(new Intent(this, ControlService.class));
        stopService(new Intent(this, TcpAcceptData.class));
        stopService(new Intent(this, NotifyService.class));
        stopService(new Intent(this, RingService.class));
    }

    /**
     * Device type sent with every register command.
     */
    public static byte getDeviceType() {
        return 3;
    }

    public static String longToIP(int longIp) {
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((longIp & 0x000000ff)));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x0000ffff) >>> 8));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x00ffffff) >>> 16));
        sb.append(".");
        // 直接右移24位
        sb.append(String.valueOf((longIp >>> 24)));
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_confirm:
                onRegisterClicked();
                break;
            // Demo mode skips registration entirely: it sets the flag, closes this screen and
            // opens the main screen.
            case R.id.btn_demo:
                RegisterActivity.isdemo = true;
                this.finish();
                startActivity(new Intent(this, EhomeActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 判断输入字段是否匹配所提供的格式
     */

    public static boolean checkFormat(String name, String reg) {
        // Pattern.matches needs the whole string to match and compiles the pattern on every call.
        return Pattern.matches(reg, name);
    }

    /**
     * 得到四组IP或者子网掩码的值
     */
    public static int[] getIpV4Value(String ipOrMask) {
        try {
            String[] addrs = ipOrMask.split("\\.");
            int len = addrs.length;
            int[] values = new int[len];
            for (int i = 0; i < len; i++) {
                values[i] = Integer.parseInt(addrs[i]);
            }
            return values;
        } catch (Exception e) {
            return new int[4];
        }

    }

    /**
     * 判断ip1和ip2是否在同一个网段
     */
    public static boolean isSameNetworkSegment(String ip1, String ip2, String netMask) {
        boolean returnValue = false;
        String ipzmz = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        if (!checkFormat(ip1, ipzmz)) {
            Log.d(TAG, "isSameNetworkSegment ip1 format invalid " + ip1);
        } else if (!checkFormat(ip2, ipzmz)) {
            Log.d(TAG, "isSameNetworkSegment ip2 format invalid " + ip2);
        } else if (!checkFormat(netMask, ipzmz)) {
            Log.d(TAG, "isSameNetworkSegment mask format invalid " + netMask);
        } else {
            int[] ip1ints = getIpV4Value(ip1);
            int[] ip2ints = getIpV4Value(ip2);
            int[] maskInts = getIpV4Value(netMask);
            int len = ip1ints.length;
            if (len != ip2ints.length || len != maskInts.length || ip2ints.length != maskInts.length) {
                Log.d(TAG, "isSameNetworkSegment format not same ipv4/ipv6");
            } else {
                returnValue = true;
                // Does not stop at the first mismatch; any differing octet leaves the result
                // false.
                for (int i = 0; i < ip1ints.length; i++) {
                    if ((ip1ints[i] & maskInts[i]) != (ip2ints[i] & maskInts[i])) {
                        returnValue = false;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Validates in order: extension, password, intranet, MAC. The first failure shows its toast
     * and returns before anything is persisted or sent. The internet field is not validated and
     * may be empty.
     */
    private void sendData() {
        String eid = edtPhoneNumber.getText().toString();
        String passwd = edtPassword.getText().toString();
        intranet = edtIntranet.getText().toString();
        internet = edtInternet.getText().toString();
        // check sip phone number
        boolean rst = checkFormat(eid, nameReg);
        if (!rst) {
            toast.setText(R.string.format_check_fail_phone_number);
            toast.show();
            return;
        }
        // check sip password
        rst = checkFormat(passwd, pwdReg);
        if (!rst) {
            toast.setText(R.string.format_check_fail_password);
            toast.show();
            return;
        }
        // check sip addr
        rst = checkFormat(intranet, serverReg);

        if (!rst) {
            toast.setText(R.string.format_check_fail_intranet);
            toast.show();
            return;
        }
        // Check Mac Address
        String macString = txtMac.getText().toString();
        if (!checkUserEnterMac(macString)) {
            toast.setText(R.string.format_check_fail_mac);
            toast.show();
            return;
        }
        // start to register
        Log.d(TAG, "sendData intranet is " + intranet);
        Log.d(TAG, "sendData internet is " + internet);
        FileUtils.setIniKey(Constant.KEY_INTRANET, intranet);
        FileUtils.setIniKey(Constant.KEY_INTERNET, internet);
        FileUtils.setIniKey(Constant.PHONENUM, eid);
        FileUtils.setIniKey(Constant.REGISTERPASSWORD, passwd);
        String netMask = CommonUitls.getNetWorkMask(Constant.ehomeContext);
        Log.d(TAG, "sendData netMask string is " + netMask);
        if (netMask == null || "".equals(netMask)
                || !isSameNetworkSegment(intranet, getLocalIpAddress(), netMask)) {
            if ("".equals(internet) || "0.0.0.0".equals(internet)) {
                Log.d(TAG,
                        "sendData intranet and local ip in the diffent Network Segment,but still use intranet to register");
                TcpClient.serverIPAddress = intranet;
            } else {
                Log.d(TAG,
                        "sendData intranet and local ip in the diffent Network Segment,first use internet to register");
                TcpClient.serverIPAddress = internet;
            }
        } else {
            Log.d(TAG,
                    "sendData intranet and local ip in the same Network Segment,first use intranet to register");
            TcpClient.serverIPAddress = intranet;
        }
        dlgRegistering.show();
        // Replaces the dialog's content with a bare spinner once it is showing.
        dlgRegistering.setContentView(new ProgressBar(this));
        // Re-enables the single fallback for this new attempt.
        isChanged = false;
        // The timeout is armed before the command is sent, so a fast reply reaching the receiver
        // can still find and remove it.
        handler.sendMessageDelayed(Message.obtain(handler, MESSAGE_REGISTER_TIMEOUT),
                REGISTER_TIMEOUT);
        TcpSendData.sendRegisterCmd(eid, passwd, getDeviceType(), Constant.SOFTWARE_VERSION);
    }

    /**
     * Created in onCreate with no looper argument, so it runs on the UI thread and may touch the
     * toast and dialog directly.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_NOT_FOUND:
                    toast.setText(R.string.register_fail_1);
                    toast.show();
                    break;
                case MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_ERROR:
                    toast.setText(R.string.register_fail_2);
                    toast.show();
                    break;
                case MESSAGE_REGISTER_FAILED_UNKNOWN:
                    toast.setText(R.string.register_fail);
                    toast.show();
                    break;
                case MESSAGE_REGISTER_TIMEOUT: {
                    boolean isTimeout = true;
                    if (!isChanged) {
                        isChanged = true;
                        // 第一次超时后换另一个服务器地址再试一次
                        if (TcpClient.serverIPAddress.equals(intranet) && !"".equals(internet)
                                && !"0.0.0.0".equals(internet)) {
                            TcpClient.serverIPAddress = internet;
                            isTimeout = false;
                        } else if (TcpClient.serverIPAddress.equals(internet) && !"".equals(intranet)
                                && !"0.0.0.0".equals(intranet)) {
                            TcpClient.serverIPAddress = intranet;
                            isTimeout = false;
                        }
                        if (!isTimeout) {
                            Log.d(TAG, "MESSAGE_REGISTER_TIMEOUT Try another server ip = "
                                    + TcpClient.serverIPAddress);
                            TcpClient.closeTcpSocket();
                            handler.sendMessageDelayed(
                                    Message.obtain(handler, MESSAGE_REGISTER_TIMEOUT), REGISTER_TIMEOUT);
                            // Credentials are read back from the ini store, where sendData saved
                            // them before the first send.
                            TcpSendData.sendRegisterCmd(FileUtils.getIniKey(Constant.PHONENUM),
                                    FileUtils.getIniKey(Constant.REGISTERPASSWORD), getDeviceType(),
                                    Constant.SOFTWARE_VERSION);
                        }
                    }
                    // Reached on the second timeout or when no alternate address exists; it shows
                    // the network toast and hides the progress dialog.
                    if (isTimeout) {
                        Log.e(TAG, "MESSAGE_REGISTER_TIMEOUT Register fail");
                        toast.setText(R.string.network_not_good);
                        toast.show();
                        try {
                            dlgRegistering.dismiss();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    break;
                case MESSAGE_REGISTER_SUCCESS: {
                    // Sets REGISTER to "1" before the broadcast below, so this activity's own
                    // receiver ignores the re-sent "20480" success while other listeners still
                    // receive it. The server address that worked is saved as the current one.
                    Constant.isRegistered = true;
                    localIp = getLocalIpAddress();
                    FileUtils.setIniKey(Constant.REGISTER, "1");
                    FileUtils.setIniKey(Constant.CURRENT_IP, TcpClient.serverIPAddress);
                    Intent intent = new Intent("20480");
                    intent.putExtra("result", true);
                    LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(
                            intent);
                    startActivity(new Intent(RegisterActivity.this, EhomeActivity.class));
                    finish();
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart. NOTIFYSTATUS is incremented here and decremented
        // in onStart, and each change is broadcast so the notification side can react.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        Constant.ACTIVITYCLASS = this.getClass();
        Constant.NOTIFYSTATUS++;
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("notification show action"));
        super.onStop();
    }

    @Override
    protected void onStart() {
        // A new receiver is created and registered on each start for the "20480" register result
        // action.
        broadcastReceiver = new receiver();
        IntentFilter itf = new IntentFilter("20480");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, itf);
        Constant.NOTIFYSTATUS--;
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("notification show action"));
        // Runs on every start, so returning from the Wi-Fi settings screen retries the MAC lookup.
        getNetInfo();
        super.onStart();
    }

    private void getNetInfo() {
        Log.d(TAG, "in getNetInfo " + FileUtils.getIniKey(Constant.LOCALMAC));
        // Only runs while no MAC is saved; once one is stored, neither the MAC nor the DHCP-based
        // intranet prefill is refreshed here.
        if ("".equals(FileUtils.getIniKey(Constant.LOCALMAC))) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            String mac = mWifiInfo.getMacAddress();
            // Above Android 5.1 (Android 6.0 and later), the WifiInfo value is replaced by the one
            // from CommonUitls.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                mac = CommonUitls.getWifiMacAddress();
                Log.d(TAG, "Android 6.0 get mac =  " + mac);
            }
            Log.d(TAG, "getNetInfo Mac address: " + mac);
            txtMac.setText(mac == null ? "" : mac);

            // The DHCP server address prefills the intranet field, but only when no intranet
            // address has been saved.
            String ip = longToIP(wifiManager.getDhcpInfo().serverAddress);
            if ("".equalsIgnoreCase(FileUtils.getIniKey(Constant.KEY_INTRANET))) {
                edtIntranet.setText(ip);
            }

            // With no MAC, a dialog offers the Wi-Fi settings and nothing is persisted; with a
            // MAC, it is stored and handed to TcpSendData for later commands.
            if (mac == null || "".equals(mac)) {
                Log.d(TAG, "getNetInfo get null mac from WIFI Manager!!!");
                TextView txtContent = new TextView(RegisterActivity.this);
                txtContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                txtContent.setText(getString(R.string.open_wifi_content));
                txtContent.setTextColor(Color.WHITE);
                txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                        R.dimen.text_font_size));
                final EhomeDialog changeDialog = new EhomeDialog(RegisterActivity.this, txtContent);
                changeDialog
                        .setTitle(getString(R.string.open_wifi_title))
                                .setOnPositiveClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                        changeDialog.dimiss();
                                    }
                                })
                                .setOnNegativeButtonClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        changeDialog.dimiss();
                                    }
                                }).show();
            } else {
                FileUtils.setIniKey(Constant.LOCALMAC, txtMac.getText().toString());
                TcpSendData.mac = txtMac.getText().toString();
            }
        }

    }

    /**
     * Edits a copy of the stored xml, turning System_DND on or off, and pushes it to the call
     * manager; xml itself keeps its original value. Before initCallConfig has run, xml is null,
     * the contains call throws, and the exception is only printed.
     */
    public static void initCallConfigDND(boolean mIsDNDTemp) {
        String tempConf = xml;
        try {
            if (mIsDNDTemp) {
                if (tempConf.contains("<System_DND>0</System_DND>")) {
                    tempConf = tempConf.replace("<System_DND>0</System_DND>",
                            "<System_DND>1</System_DND>");
                }
            } else {
                if (tempConf.contains("<System_DND>1</System_DND>")) {
                    tempConf = tempConf.replace("<System_DND>1</System_DND>",
                            "<System_DND>0</System_DND>");
                }
            }
            ObbefenCallManagerAgent.Instance().ConfigCallManager(tempConf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the call configuration by replacing default values, each matched together with its
     * opening tag so only that element changes. The result is stored in xml and applied in one of
     * three ways: first start, re-register at the same local address, or full restart when the
     * address changed.
     */
    public static void initCallConfig(String user, String pwd, String serverIp, String localIp,
            String localMac) {
        // 默认配置，部分项由下面的 replace 替换为实际的帐号、地址和端口
        String config = "<Config><System_DTMFType>1</System_DTMFType><System_ForwardTimeOut>voicemail</System_ForwardTimeOut><System_ForwardTimeOutTime>20</System_ForwardTimeOutTime>"
                + "<System_DND>0</System_DND>"
                + "<System_AutoAnswer>0</System_AutoAnswer>"
                + "<System_CallCompletion>0</System_CallCompletion>"
                + "<System_TransferOnHook>0</System_TransferOnHook>"
                + "<System_EnableHoldReminder>0</System_EnableHoldReminder>"
                + "<System_HoldReminderInterval>60</System_HoldReminderInterval>"
                + "<System_SIP_SessionTime>60</System_SIP_SessionTime>"
                + "<System_SIP_MinSE>30</System_SIP_MinSE>"
                + "<System_SIP_RegisterTime>180</System_SIP_RegisterTime>"
                + "<System_SilenceSuppression>0</System_SilenceSuppression>"
                + "<System_RFC2833Payload>101</System_RFC2833Payload>"
                + "<System_CallWaiting>0</System_CallWaiting>"
                + "<System_UserAgent></System_UserAgent>"
                + "<System_MAC>112233445566</System_MAC>"
                + "<System_RingingTimeout>90</System_RingingTimeout>"
                + "<NetworkType>1</NetworkType>"
                + "<IPAddress>192.168.1.4</IPAddress>"
                + "<IPAddressV6>::</IPAddressV6>"
                + "<IPSubnetMask>255.255.255.0</IPSubnetMask>"
                + "<IPGateway>192.168.1.1</IPGateway>"
                + "<IPDomainServer1>192.168.1.1</IPDomainServer1>"
                + "<LocalSipPort>7080</LocalSipPort>"
                + "<LocalSecuritySipPort>7081</LocalSecuritySipPort>"
                + "<RTPPortStart>49300</RTPPortStart>"
                + "<RTPTos>0</RTPTos>"
                + "<SIPSingnalTos>0</SIPSingnalTos>"
                + "<Network_NATtype>0</Network_NATtype>"
                // sip帐号设置
                + "<Line_Enable>1</Line_Enable>"
                + "<Line_Extention>101</Line_Extention>"
                + "<Line_User>101</Line_User>"
                + "<Line_Password>101</Line_Password>"
                + "<Line_DisplayName>101</Line_DisplayName>"
                + "<Line_SipProxy>192.168.1.10</Line_SipProxy>"
                + "<Line_SipProxyPort>5060</Line_SipProxyPort>"
                + "<Line_SipRegistrar>192.168.1.10</Line_SipRegistrar>"
                + "<Line_SipRegistrarPort>5060</Line_SipRegistrarPort>"
                + "<Line_BKSipRegistrarPort>5060</Line_BKSipRegistrarPort>"
                + "<Line_SipOutboundProxy>0.0.0.0</Line_SipOutboundProxy>"
                + "<Line_SipOutboundPort>5060</Line_SipOutboundPort>"
                + "<Line_MWI_Address>0.0.0.0</Line_MWI_Address>"
                + "<Line_MWI_Port>5060</Line_MWI_Port>"
                + "<Line_VoiceMailAccount>voicemail</Line_VoiceMailAccount>"
                + "<Line_DialPlan>8000</Line_DialPlan>"
                + "<Line_PTime>1</Line_PTime>"
                + "<Line_Codec1>3</Line_Codec1>"
                + "<Line_Codec2>0</Line_Codec2>"
                + "<Line_Codec3>1</Line_Codec3>"
                + "<Line_Codec4>255</Line_Codec4>"
                + "<Line_Codec5>255</Line_Codec5>"
                + "<Line_Codec6>255</Line_Codec6>"
                + "<Line_Codec7>255</Line_Codec7>"
                + "<Line_G723_Bitrate>0</Line_G723_Bitrate>"
                + "<Line_G726_Bitrate>0</Line_G726_Bitrate>"
                + "<Line_CLIP>1</Line_CLIP>"
                + "<Line_CLIR>0</Line_CLIR>"
                + "<Line_SRTP_Type>0</Line_SRTP_Type>"
                + "<Line_PickupKey>**</Line_PickupKey>"
                + "<Line_EnableRTPStatistic>0</Line_EnableRTPStatistic>"
                + "<Line_RTPStatisticServer>0.0.0.0</Line_RTPStatisticServer>"
                + "<Line_RTPStatisticServerPort>10000</Line_RTPStatisticServerPort>"
                + "<Line_NATtype>0</Line_NATtype>"
                + "<Line_STUNServer>stunserver.org</Line_STUNServer>"
                + "<Line_STUNPort>3478</Line_STUNPort>"
                + "<Line_STUNUser/>"
                + "<Line_STUNPasswd/>"
                + "<Line_SipTransport>0</Line_SipTransport>"
                + "<Line_ServiceProvider>4</Line_ServiceProvider>"
                + "<Line_IntercomCode>*80</Line_IntercomCode>"
                + "<Line_SIPRegExpireTime>180</Line_SIPRegExpireTime>"
                + "<Line_EnableVideo>1</Line_EnableVideo>"
                + "<Line_VideoCodec1>6</Line_VideoCodec1>"
                + "<Line_VideoCodec2>255</Line_VideoCodec2>"
                + "<Line_VideoCodec3>255</Line_VideoCodec3>" + "<Line_VideoCodec4>255</Line_VideoCodec4>"
                + "<Line_VideoCodec5>255</Line_VideoCodec5>" + "<Line_VideoCodec6>255</Line_VideoCodec6>"
                + "</Config>";
        // The gateway and DNS entries both take the server address, while the local address goes
        // into IPAddress.
        config = config.replace("<IPAddress>192.168.1.4", "<IPAddress>" + localIp);
        config = config.replace("<IPGateway>192.168.1.1", "<IPGateway>" + serverIp);
        config = config.replace("<IPDomainServer1>192.168.1.1", "<IPDomainServer1>" + serverIp);
        config = config.replace("<Line_Extention>101", "<Line_Extention>" + user);
        config = config.replace("<Line_User>101", "<Line_User>" + user);
        config = config.replace("<Line_DisplayName>101", "<Line_DisplayName>" + user);
        config = config.replace("<Line_Password>101", "<Line_Password>" + pwd);
        // Registration expiry becomes twice sendKeepliveTime, so the default 28 gives 56.
        config = config.replace("<Line_SIPRegExpireTime>180", "<Line_SIPRegExpireTime>"
                + sendKeepliveTime * 2);
        config = config.replace("<System_MAC>112233445566", "<System_MAC>" + localMac);
        Log.d(TAG, "*******RegisterActivity:" + "--->set Line_SIPRegExpireTime="
                + sendKeepliveTime * 2);
        Log.d(TAG, "init serverIp ip  ==" + serverIp);
        Log.d(TAG, "init sip egw wan ip length ==" + (int) TcpProcessAcceptedData.egwIpLength);
        // When a gateway address was received and differs from serverIp, the proxy and registrar
        // point at that gateway and the outbound proxy at serverIp. Otherwise proxy and registrar
        // both use serverIp and the outbound proxy stays 0.0.0.0.
        if (TcpProcessAcceptedData.egwIpLength > 0) {
            // The gateway bytes are decoded with the platform default charset.
            String egwip = new String(TcpProcessAcceptedData.egwIp);
            Log.d(TAG, "init sip egw wan ip  ==" + egwip);
            if (!egwip.equalsIgnoreCase(serverIp)) {
                Log.d(TAG, "init sip serverIp  ==" + serverIp);
                config = config.replace("<Line_SipOutboundProxy>0.0.0.0",
                        "<Line_SipOutboundProxy>" + serverIp);
                config = config.replace("<Line_SipProxy>192.168.1.10", "<Line_SipProxy>" + egwip);
                config = config.replace("<Line_SipRegistrar>192.168.1.10",
                        "<Line_SipRegistrar>" + egwip);
            } else {
                config = config.replace("<Line_SipProxy>192.168.1.10", "<Line_SipProxy>"
                        + serverIp);
                config = config.replace("<Line_SipRegistrar>192.168.1.10",
                        "<Line_SipRegistrar>" + serverIp);
            }
        } else {
            config = config.replace("<Line_SipProxy>192.168.1.10", "<Line_SipProxy>" + serverIp);
            config = config.replace("<Line_SipRegistrar>192.168.1.10", "<Line_SipRegistrar>"
                    + serverIp);
        }

        // The proxy, registrar and outbound ports all take the same value received from the
        // server.
        config = config.replace("<Line_SipProxyPort>5060", "<Line_SipProxyPort>"
                + (int) TcpProcessAcceptedData.sipProxyPort);
        config = config.replace("<Line_SipRegistrarPort>5060", "<Line_SipRegistrarPort>"
                + (int) TcpProcessAcceptedData.sipProxyPort);
        config = config.replace("<Line_SipOutboundPort>5060", "<Line_SipOutboundPort>"
                + (int) TcpProcessAcceptedData.sipProxyPort);

        xml = config;
        // The log line masks the password by replacing its exact element, so the password never
        // appears in the log.
        Log.d(TAG, config.replace("<Line_Password>" + pwd + "</Line_Password>",
                "<Line_Password>***</Line_Password>"));
        // The first call configures, starts and then applies the extra setup, and records the
        // local address for later comparisons.
        if (!isBoot) {
            ObbefenCallManagerAgent.Instance().ConfigCallManager(config);
            isBoot = true;

            RegisterActivity.localIp = localIp;
            ObbefenCallManagerAgent.Instance().StartCallManager();
            ObbefenCallManagerAgent.Instance().ConfigITRI();
        } else {
            // The parameter localIp shadows the static field, so this compares the new address
            // with the one recorded on the previous call.
            if (localIp.equals(RegisterActivity.localIp)) {
                ObbefenCallManagerAgent.Instance().ConfigCallManager(config);
                ObbefenCallManagerAgent.Instance().Reregister(0);
            } else {
                // 本机ip变化，重启呼叫模块
                Toast.makeText(Constant.ehomeContext, R.string.reset_default_prompt4, Toast.LENGTH_SHORT).show();

                System.out.println("============Local ip is change=============");
                isBoot = true;
                RegisterActivity.localIp = localIp;
                // A changed local address forces a stop, re-init, configure and start, rather than
                // only re-registering.
                ObbefenCallManagerAgent.Instance().StopCallManager();
                ObbefenCallManagerAgent.Instance().InitCallManager();
                ObbefenCallManagerAgent.Instance().ConfigCallManager(config);
                ObbefenCallManagerAgent.Instance().StartCallManager();
            }
        }
    }

    @Override
    protected void onDestroy() {
        isregistering = false;
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Handles only "20480" results, and only while REGISTER is not "1", which also filters out the
     * success re-broadcast from MyHandler. The failure reason 2 or 1 selects a specific toast and
     * any other value the generic one. It always cancels the pending timeout so no retry or
     * timeout toast follows, then hides the dialog.
     */
    private class receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean res = intent.getBooleanExtra("result", false);
            String action = intent.getAction();
            if (!"20480".equals(action)
                    || "1".equals(FileUtils.getIniKey(Constant.REGISTER))) {
                return;
            }
            if (res) {
                handler.sendEmptyMessage(MESSAGE_REGISTER_SUCCESS);
            } else {
                Log.d(TAG, "intent extra res is false");
                if (TcpProcessAcceptedData.registerFailReason == 2) {
                    handler.sendEmptyMessage(MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_NOT_FOUND);
                } else if (TcpProcessAcceptedData.registerFailReason == 1) {
                    handler.sendEmptyMessage(MESSAGE_REGISTER_FAILED_USERNAME_OR_PASSWORD_ERROR);
                } else {
                    handler.sendEmptyMessage(MESSAGE_REGISTER_FAILED_UNKNOWN);
                }
            }
            if (handler.hasMessages(MESSAGE_REGISTER_TIMEOUT)) {
                handler.removeMessages(MESSAGE_REGISTER_TIMEOUT);
            }
            try {
                dlgRegistering.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the local ip address
     */

    public static String getLocalIpAddress() {
        Log.i(TAG, "getLocalIpAddress======");
        String ip = "";
        ConnectivityManager conn = (ConnectivityManager) Constant.ehomeContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiinfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Despite the variable name, this looks up the mobile network type.
        NetworkInfo ethnetinfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean internetIsOk = true;

        if (wifiinfo.isAvailable()) {
            WifiManager mWifiManager = (WifiManager) Constant.ehomeContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            int ipAddress = mWifiInfo.getIpAddress();
            ip = Formatter.formatIpAddress(ipAddress);
            Log.i(TAG, "Utils,WiFi address is:" + ip + "~" + ipAddress);
            internetIsOk = (ipAddress == 0 || ip.equalsIgnoreCase("0.0.0.0"));
        }

        if (internetIsOk) {
            if (ethnetinfo != null && ethnetinfo.isAvailable()) {
                ip = getLocalIp();
                Log.i(TAG, "Utils,mobile data:" + ip);
            } else {
                ip = getLocalIp();
                Log.i(TAG, "Utils, not wifi and 3g, other network or no network." + ip);
            }
        }
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order. If none exists, it returns
     * the last non-loopback address seen, which may be IPv6, or "" when there are no addresses or
     * the enumeration throws.
     */
    private static String getLocalIp() {
        String ipv4 = "";
        try {
            List<NetworkInterface> nilist = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress()) {
                        ipv4 = address.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ipv4);
                        if (isIPv4)
                            return ipv4;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return ipv4;
    }

    /**
     * Six hex pairs joined by colons, in either case: "AA:bb:01:23:45:67" passes, while
     * dash-separated or colon-free forms fail.
     */
    String patternMac = "^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$";

    /**
     * check MAC address form
     */
    private boolean checkMacFormat(String mac) {

        Pattern pattern = Pattern.compile(patternMac);
        Matcher matcher = pattern.matcher(mac);

        // With both anchors in the pattern, find behaves as a full match.
        return matcher.find();
    }

    /**
     * Rejects an empty or malformed MAC. A valid one is persisted, handed to TcpSendData and
     * stripped of its separators into the SIP form saved under LOCALMACSTRING. For example,
     * "AA:BB:CC:00:11:22" becomes "AABBCC001122".
     */
    private boolean checkUserEnterMac(String mac) {
        if ("".equals(mac) || !checkMacFormat(mac)) {
            return false;
        } else {
            FileUtils.setIniKey(Constant.LOCALMAC, mac);
            TcpSendData.mac = mac;
            String[] tempSipMacString = new String[6];
            if (mac.contains(":")) {
                tempSipMacString = mac.split("\\:");
            } else if (mac.contains(".")) {
                tempSipMacString = mac.split("\\.");
            }

            Constant.LOCALMACADDRESS = "";
            // Null entries are skipped, so a split that never ran contributes nothing to the
            // address.
            for (int i = 0; i < tempSipMacString.length; i++) {
                if (tempSipMacString[i] != null) {
                    Constant.LOCALMACADDRESS += tempSipMacString[i];
                }
            }
            Log.d(TAG, "checkUserEnterMac SIP Mac Bind " + Constant.LOCALMACADDRESS);
            FileUtils.setIniKey(Constant.LOCALMACSTRING, Constant.LOCALMACADDRESS);
            return true;
        }
    }
}
