/*
 * Shows the phone module as a three-item grid and sends each tapped item to its own screen, while
 * a separate button returns to the home activity and closes this one. Between onStart and onStop
 * it listens on a local broadcast for two actions, and each one rewrites the status button's text
 * from the shared security-mode value. The same start/stop pair lowers and then raises the shared
 * notification counter and sends a broadcast after each change. onResume reapplies the stored
 * background to the root layout.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.ImgAdapter;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.ui.CallActivity;

/**
 * This is the activity of Phone module to display all items of this module ;
 * <p/>
 * From this activity you can open the extension phone list, the call
 * activity or an outgoing call screen, or jump back to the home screen;
 * <p/>
 * The main operation of Activity including : {@link #onCreate(Bundle)}
 * {@link #onClick(View)} {@link #onItemClick(AdapterView, View, int, long)}
 * {@link #onResume()} {@link #onStart()} {@link #onStop()}
 * {@link #onDestroy()} {@link #setCurrentMode()}
 */

public class PhoneActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "PhoneActivity";

    public static String OUTLINE_HEADER = null;
    public static final String OUTLINE_CALL_1 = "710";

    private Button gohome;

    private Button currentModel;

    private RelativeLayout relativeLayout;

    /**
     * Parallel arrays: index i of each gives the image and label of grid position i, so both must
     * keep the same length.
     */
    private int[] mItemImgIds;
    private String[] mItemText;

    private GridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone);

        // The third item reuses the extension image but carries the outside-call label.
        mItemImgIds = new int[]{R.drawable.call_ext, R.drawable.call_record,
                R.drawable.call_ext};

        mItemText = new String[]{getString(R.string.call_ext),
                getString(R.string.call_record), getString(R.string.call_outline)};

        mGridView = (GridView) findViewById(R.id.gv_phone);
        mGridView.setAdapter(new ImgAdapter(this, mItemImgIds, mItemText));
        mGridView.setOnItemClickListener(this);

        /**
         * Return to main interface button;
         */
        gohome = (Button) findViewById(R.id.btn_phone_gohome);
        gohome.setOnClickListener(this);

        /**
         * Root layout of this interface, its background is reset on resume;
         */
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_phone);

        // Only its text is ever changed, by setCurrentMode, so until the first broadcast arrives
        // it shows whatever the layout sets.
        currentModel = (Button) findViewById(R.id.home_outsecurity);
    }

    @Override
    public void onClick(View v) {
        // Only the home button registers this listener, so every click here opens the home screen;
        // finish() removes this screen from the back stack.
        startActivity(new Intent(PhoneActivity.this, EhomeActivity.class));
        finish();
    }

    /**
     * Opens the screen that belongs to the clicked grid item ;
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions follow the adapter arrays: position 0 is the extension list and 2 is the
        // outside-call item; a position with an empty case or no case does nothing.
        switch (position) {
            case 0:
                // The extension list opens inside EhomeUIActivity, which is given both the layout
                // id and the class name of DisplayExtPhone as extras.
                Intent mIntent = new Intent(this, EhomeUIActivity.class);
                mIntent.putExtra(Constant.LAYOUTID, R.layout.display_ext_phone);
                mIntent.putExtra(Constant.CLASSNAME, DisplayExtPhone.class.getName());
                startActivity(mIntent);
                break;
            case 1:
                break;

            case 2:
                startActivity(new Intent(PhoneActivity.this, CallActivity.class));
                break;

            case 3:
                break;

            case 4:
                Intent i = new Intent(this, InCallScreen.class).putExtra(
                        InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
                        .putExtra(InCallScreen.NUMBER, "S0");
                startActivity(i);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        /* Reset the background */
        FileUtils.setBackground(relativeLayout);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Both actions are handled the same way, by refreshing the mode text; the strings must
        // match the actions the sender broadcasts.
        IntentFilter filter = new IntentFilter("20501");
        filter.addAction("-28670");
        boolean isdemo = RegisterActivity.isdemo;
        // Registered here and unregistered in onStop, so mode updates arrive only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);
        // Paired with the increment in onStop, so one start/stop cycle leaves the counter where it
        // was; the broadcast follows each change.
        Constant.NOTIFYSTATUS--;
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("notification show action"));
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Records this class in the shared constant each time the activity stops.
        Constant.ACTIVITYCLASS = this.getClass();
        Constant.NOTIFYSTATUS++;
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("notification show action"));
        super.onStop();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setCurrentMode();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current security mode on the status button ;
     */
    private void setCurrentMode() {
        // Maps modes 0 to 5 onto labels, for example mode 4 shows the sleep label; any other value
        // leaves the button text unchanged.
        switch (TcpProcessAcceptedData.currentSecurityMode) {
            case 0:
                currentModel.setText(R.string.close_model_start);
                break;
            case 1:
                currentModel.setText(R.string.reception_model_start);
                break;
            case 2:
                currentModel.setText(R.string.repast_model_start);
                break;
            case 3:
                currentModel.setText(R.string.entertainment_model_start);
                break;
            case 4:
                currentModel.setText(R.string.sleep_model_start);
                break;
            case 5:
                currentModel.setText(R.string.outside_model_start);
                break;
            default:
                break;
        }
    }
}
