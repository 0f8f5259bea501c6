/*
 * Full-screen prompt that shows a message chosen by the reset_type extra and then tears the app
 * down. Each onResume starts a thread that waits 3 s, then cancels notifications and the two
 * alarms, stops the four services, launches the loading screen in a new task and kills the
 * process. The button handler does the same for type 9, but cancels only a list of single
 * notification ids. For other types it opens the loading screen and finishes. The static
 * restartApk opens the home screen and kills the process 5 s later. All paths use the shared
 * context held in Constant.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.EhomeLoadingActivity;
import com.renriro.ness.R;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.service.ControlService;
import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.RingService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.utils.Constant;

/**
 * This is the prompt dialog for reset default settings; it shows a message
 * for the given reset type, then stops the services and restarts the
 * application from the loading screen.
 */
public class PromptResetDefaultActivity extends Activity {
    /**
     * Set only for type 9; every other type leaves it at 0 and takes the plain branch in
     * cancelDialog.
     */
    private byte resetType;

    /**
     * Flag bit, to avoid multiple clicks;
     */
    private boolean isButtonClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_default_prompt);

        /**
         * Text view showing the prompt for the reset type;
         */
        TextView mTextView = (TextView) findViewById(R.id.tv_btn_reset_default_prompt);

        // A missing extra counts as type 0.
        byte reset_type = getIntent().getByteExtra("reset_type", (byte) 0);
        System.out.println("*************RebootActivity:-->reset_type="
                + reset_type);
        // Types 0 and 2 share prompt 1, type 3 uses prompt 2, type 4 prompt 3 and type 9 prompt 4;
        // any other value keeps the layout's own text.
        if (reset_type == 0) {
            System.out.println("reset_default_prompt1 is "
                    + getString(R.string.reset_default_prompt1));
            mTextView.setText(getString(R.string.reset_default_prompt1));
        }

        if (reset_type == 2) {
            System.out.println("reset_default_prompt1 is "
                    + getString(R.string.reset_default_prompt1));
            mTextView.setText(getString(R.string.reset_default_prompt1));
        }

        if (reset_type == 3) {
            System.out.println("reset_default_prompt2 is "
                    + getString(R.string.reset_default_prompt2));
            mTextView.setText(getString(R.string.reset_default_prompt2));
        }

        if (reset_type == 4) {
            System.out.println("reset_default_prompt2 is "
                    + getString(R.string.reset_default_prompt3));
            mTextView.setText(getString(R.string.reset_default_prompt3));
        }
        if (reset_type == 9) {
            resetType = 9;
            System.out.println("reset_default_prompt is 09");
            mTextView.setText(getString(R.string.reset_default_prompt4));
        }

        // Each new instance starts with the click guard open.
        isButtonClicked = false;
    }

    /**
     * Opens the home screen, stops the control service and kills the own
     * process;
     */
    public static void restartApk() {
        System.out
                .println("**********====================restartApk****-->begin.....");
        // The new-task flag lets the start succeed from a context that may not be an activity.
        Constant.ehomeContext.startActivity(new Intent(Constant.ehomeContext,
                EhomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Constant.mNotificationManager.cancelAll();
        Constant.ehomeContext.stopService(new Intent(Constant.ehomeContext,
                ControlService.class));

        // The 5 s wait runs on its own thread so the caller is not blocked; after it the socket is
        // closed, the control service is requested again and the process is killed.
        new Thread() {
            public void run() {
                SystemClock.sleep(5000);
                TcpClient.closeTcpSocket();
                Constant.ehomeContext.startService(new Intent(
                        Constant.ehomeContext, ControlService.class));
                System.out
                        .println("**********====================restartApk****--->end.....");
                // Killing the process ends every thread and component running in it.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();

    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only after a click, so the teardown goes ahead about 3 s after
        // the screen is shown even without user input.
        new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Constant.mNotificationManager.cancelAll();

                // The alarm manager is a static field of TcpAcceptData that may still be null, so
                // the null check guards both cancels.
                if (TcpAcceptData.mAlarmManager != null) {
                    TcpAcceptData.mAlarmManager
                            .cancel(TcpAcceptData.pIntentOf180s);
                    TcpAcceptData.mAlarmManager
                            .cancel(TcpAcceptData.pIntentOf25s);
                }
                // All four services are stopped before the loading screen is launched and the
                // process is killed.
                Constant.ehomeContext.stopService(new Intent(
                        Constant.ehomeContext, ControlService.class));
                Constant.ehomeContext.stopService(new Intent(
                        Constant.ehomeContext, TcpAcceptData.class));
                Constant.ehomeContext.stopService(new Intent(
                        Constant.ehomeContext, NotifyService.class));
                Constant.ehomeContext.stopService(new Intent(
                        Constant.ehomeContext, RingService.class));

                Constant.ehomeContext.startActivity(new Intent(
                        Constant.ehomeContext, EhomeLoadingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        super.onResume();
    }

    public void cancelDialog(View v) {
        // Only the first click acts; later clicks on the same instance do nothing.
        if (!this.isButtonClicked) {
            this.isButtonClicked = true;
            if (resetType == 9) {
                new Thread() {
                    public void run() {
                        try {
                            System.out.println("***********kill my pid");
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Notifications are cancelled by id here instead of with cancelAll, so
                        // only these six ids are removed.
                        Constant.mNotificationManager.cancel(0);
                        Constant.mNotificationManager.cancel(98765);
                        Constant.mNotificationManager
                                .cancel(R.layout.change_camera_name);
                        Constant.mNotificationManager
                                .cancel(R.drawable.activate_bg);
                        Constant.mNotificationManager
                                .cancel(R.drawable.activate_on);
                        Constant.mNotificationManager
                                .cancel(R.drawable.launcher_72);

                        if (TcpAcceptData.mAlarmManager != null) {
                            TcpAcceptData.mAlarmManager
                                    .cancel(TcpAcceptData.pIntentOf180s);
                            TcpAcceptData.mAlarmManager
                                    .cancel(TcpAcceptData.pIntentOf25s);
                        }
                        Constant.ehomeContext.stopService(new Intent(
                                Constant.ehomeContext, ControlService.class));
                        Constant.ehomeContext.stopService(new Intent(
                                Constant.ehomeContext, TcpAcceptData.class));
                        Constant.ehomeContext.stopService(new Intent(
                                Constant.ehomeContext, NotifyService.class));
                        Constant.ehomeContext.stopService(new Intent(
                                Constant.ehomeContext, RingService.class));

                        Constant.ehomeContext
                                .startActivity(new Intent(
                                        Constant.ehomeContext,
                                        EhomeLoadingActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        android.os.Process
                                .killProcess(android.os.Process.myPid());
                    }
                }.start();

            } else {
                // Other types only open the loading screen and close the prompt, while the thread
                // started in onResume carries out the teardown.
                Constant.ehomeContext.startActivity(new Intent(
                        Constant.ehomeContext, EhomeLoadingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        }
    }
}
