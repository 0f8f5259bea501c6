/*
 * Settings panel that ties a toggle button to the power-save state: the button starts checked when
 * power save is on, and each click flips the state through CommonUitls.
 */
package com.renriro.ness.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renriro.ness.R;
import com.renriro.ness.utils.CommonUitls;

public class PowerSaveSetting extends SubContent {

    ToggleButton t_Btn_powersave;

    public PowerSaveSetting(Context context, View mView) {
        super(context, mView);
        t_Btn_powersave = (ToggleButton) mView
                .findViewById(R.id.t_Btn_powersave);
        t_Btn_powersave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live state instead of the button's checked flag, so each click
                // reverses whatever is currently set.
                if (CommonUitls.isPowerSaveOn()) {
                    CommonUitls.trunOffPowerSave();
                } else {
                    CommonUitls.trunOnPowerSave();
                }
            }
        });
        // Setting the checked state in code does not call the click listener, so this line only
        // syncs the display.
        t_Btn_powersave.setChecked(CommonUitls.isPowerSaveOn());
    }

    @Override
    public void bind() {
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
