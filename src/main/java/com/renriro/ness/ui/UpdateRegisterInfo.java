/*
 * Drives a registration form inside a larger view: fields are prefilled from stored settings, and
 * tapping Register either confirms that nothing changed or validates, saves and triggers a
 * reconnect. The broadcast receiver is registered in the constructor, and the registerReceiver()
 * override is empty, so the owner must call unregisterReceiver() to release it. The static
 * isRegisterClicked flag ties the two halves together. sendData() sets it, and the receiver reacts
 * to ACTION_REGISTERING, ACTION_REGISTER_TIMEOUT and "20480" only while it is set, showing a
 * non-cancellable spinner and then dismissing it.
 */
package com.renriro.ness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.R;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.utils.CommonUitls;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import java.util.regex.Pattern;

public class UpdateRegisterInfo extends SubContent implements View.OnClickListener{
    private static final String TAG = "UpdateRegisterInfo";
    /**
     * Their text is compared with the stored values by isRegisterInfoChanged() and saved back by
     * sendData().
     */
    private EditText edtPhoneNumber, edtPassword, edtInternet, edtIntranet;
    private TextView txtVersion, txtMac;
    private Button btnRegister, btnDemo;
    private String internet, intranet;

    private Toast toast;

    /**
     * Static, so every instance shares it; it is set by sendData() and cleared by a timeout, a
     * "20480" broadcast or onDestroy().
     */
    public static boolean isRegisterClicked = false;

    public UpdateRegisterInfo(Context context, View view) {
        super(context, view);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_REGISTERING);
        filter.addAction(Constant.ACTION_REGISTER_TIMEOUT);
        filter.addAction("20480");
        // Registered at construction rather than in registerReceiver(), so broadcasts arrive from
        // the moment the object exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, filter);

        intranet = "";
        internet = "";
        btnRegister = (Button) view.findViewById(R.id.iv_register_confirm);
        edtPassword = (EditText) view.findViewById(R.id.et_register_password);
        edtPhoneNumber = (EditText) view.findViewById(R.id.et_register_phone_num);
        edtInternet = (EditText) view.findViewById(R.id.et_register_ipaddress);
        edtIntranet = (EditText) view.findViewById(R.id.default_register_ipaddress);
        btnDemo = (Button) view.findViewById(R.id.btn_demo);
        txtMac = (TextView) view.findViewById(R.id.tv_mac_address);
        txtVersion = (TextView) view.findViewById(R.id.version_info);
        ((View) txtVersion.getParent()).setVisibility(View.GONE);

        // INVISIBLE keeps the button's space in the layout, whereas the version row above is
        // removed with GONE.
        btnDemo.setVisibility(View.INVISIBLE);
        edtPhoneNumber.setText(FileUtils.getIniKey(Constant.PHONENUM));
        edtPassword.setText(FileUtils.getIniKey(Constant.REGISTERPASSWORD));
        edtInternet.setText(FileUtils.getIniKey(Constant.KEY_INTERNET));
        edtIntranet.setText(FileUtils.getIniKey(Constant.KEY_INTRANET));
        txtMac.setText(FileUtils.getIniKey(Constant.LOCALMAC));
        txtVersion.setText(Constant.SOFTWARE_VERSION);

        btnRegister.setOnClickListener(this);

        dlgRegistering = new ProgressDialog(context);
        // Not cancellable, so only a timeout or "20480" broadcast handled by the receiver closes
        // the spinner.
        dlgRegistering.setCancelable(false);
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public void bind() {}

    @Override
    public void registerReceiver() {}

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The comparison ignores case except for the password, so changing only the letter case of
     * another field counts as unchanged.
     */
    private boolean isRegisterInfoChanged() {
        // Any single field that differs makes the result true; the stored values are re-read on
        // every call, so edits saved by sendData() count as the new baseline.
        return !edtPhoneNumber.getText().toString()
            .equalsIgnoreCase(FileUtils.getIniKey(Constant.PHONENUM)) ||
            !edtPassword.getText().toString()
                .equals(FileUtils.getIniKey(Constant.REGISTERPASSWORD)) ||
            !edtInternet.getText().toString()
                .equalsIgnoreCase(FileUtils.getIniKey(Constant.KEY_INTERNET)) ||
            !edtIntranet.getText().toString()
                .equalsIgnoreCase(FileUtils.getIniKey(Constant.KEY_INTRANET));
    }

    @Override
    public void onClick(View v){
            // When the stored values already match and registration has succeeded, nothing is sent
            // and only a confirmation toast is shown.
            if (!isRegisterInfoChanged() && Constant.isRegistered) {
                toast.setText(R.string.register_success);
                toast.show();
            } else {
                // Network availability is checked against Constant.ehomeContext, not this
                // section's mContext.
                if(CommonUitls.isNetWorkAvailable(Constant.ehomeContext)) {
                    sendData();
                } else {
                    toast.setText(R.string.no_network);
                    toast.show();
                }
            }
    }

    private ProgressDialog dlgRegistering;

    @Override
    public void onDestroy() {
        // Clears the shared flag so a receiver does not treat a later broadcast as the reply to a
        // click made here.
        isRegisterClicked = false;
    }

    /**
     * One or more ASCII letters or digits, e.g. "abc123" passes while "ab-c" and an empty string
     * fail.
     */
    public static final String pwdReg = "^[a-z0-9A-Z]+$";  // 密码验证
    /**
     * Exactly three characters, "10" followed by one digit, so only 100 to 109 pass.
     */
    public static final String nameReg = "^10[0-9]$"; // 用户名验证
    public  static final String serverReg = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";  // ip地址验证

    public static boolean checkFormat(String name, String reg){
      // Pattern.matches() must match the whole input, and the value comes first with the regex
      // second.
      return Pattern.matches(reg, name);
    }

    private void sendData(){
        String phoneNum = edtPhoneNumber.getText().toString();
        String password = edtPassword.getText().toString();
        intranet = edtIntranet.getText().toString();
        internet = edtInternet.getText().toString();
        // Fields are checked in order and only the first failure is reported; the internet address
        // is not format-checked and may be empty.
        if(!checkFormat(phoneNum, nameReg)) {
            toast.setText(R.string.format_check_fail_phone_number);
            toast.show();
        } else if (!checkFormat(password, pwdReg)) {
            toast.setText(R.string.format_check_fail_password);
            toast.show();
        }else if (!checkFormat(intranet,serverReg)) {
            toast.setText(R.string.format_check_fail_intranet);
            toast.show();
        } else {
            Log.d(TAG, "sendData intranet is " + intranet);
            Log.d(TAG, "sendData internet is " + internet);

            // All four values are saved before either reconnect call below, so whatever runs next
            // reads the new settings.
            FileUtils.setIniKey(Constant.KEY_INTRANET, intranet);
            FileUtils.setIniKey(Constant.KEY_INTERNET, internet);
            FileUtils.setIniKey(Constant.PHONENUM, phoneNum);
            FileUtils.setIniKey(Constant.REGISTERPASSWORD, password);

            // Set before the reconnect so the receiver treats the broadcasts that follow as
            // replies to this click.
            isRegisterClicked = true;
            // An existing registration is handled by closing the current TCP socket; otherwise
            // doNextPPKeepAlive(true) is called.
            if (Constant.isRegistered) {
                Log.d(TAG, "closeTcpSocket updateRegisterInfo click register");
                TcpClient.closeTcpSocket();
            } else {
                Log.d(TAG, "VDebug start alarm of 180s right now to launch register");
                TcpAcceptData.doNextPPKeepAlive(true);
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new receiver();

    private class receiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive intent action is " + intent.getAction());
            // Broadcasts arriving while no click is pending are logged and ignored.
            if(isRegisterClicked){
                String action = intent.getAction();
                if (action.equals(Constant.ACTION_REGISTERING)) {
                    // The bare ProgressBar is set after show() so it replaces the layout the
                    // dialog builds when shown.
                    dlgRegistering.show();
                    dlgRegistering.setContentView(new ProgressBar(mContext));
                } else if (action.equals(Constant.ACTION_REGISTER_TIMEOUT)) {
                    isRegisterClicked = false;
                    try {
                        // Dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached, so the exception is caught and printed.
                        dlgRegistering.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("20480")) {
                    // Handled the same way as a timeout: the flag is cleared and the spinner
                    // dismissed.
                    isRegisterClicked = false;
                    try {
                        dlgRegistering.dismiss();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i(TAG, "No need to do anything,user haven't click register");
            }
         }

    }

}
