/*
 * Lets the user change the app background. The custom button asks the hosting EhomeUIActivity to
 * open an image chooser with request code 1, so the host receives the picked image. The default
 * button clears the stored background key, shows a toast and finishes the host. mContext must be
 * an EhomeUIActivity, because both paths cast to it.
 */
package com.renriro.ness.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renriro.ness.R;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

public class SetBackground extends SubContent implements View.OnClickListener {
	private Button mButton;
	private Button dButton;
	
	public SetBackground(Context context, View view) {
		super(context, view);
	}

	@Override
	public void bind() {
		mButton = (Button) mView.findViewById(R.id.btn_custom_background);
		dButton = (Button) mView.findViewById(R.id.btn_default_background);
		mButton.setOnClickListener(this);
		dButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileUtils.setIniKey(Constant.BACKGROUNDKEY,"");
				showToast(mContext.getString(R.string.toast_show_success));
				((EhomeUIActivity)mContext).finish();
			}
		});
	}

	public void showToast(String str){
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		// Any image type is accepted; the chooser result is delivered to the host activity's
		// onActivityResult with request code 1.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((EhomeUIActivity) mContext).startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
	}
}
