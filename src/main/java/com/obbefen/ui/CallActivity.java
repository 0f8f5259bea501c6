package com.obbefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;
import com.renriro.ness.R;
import com.renriro.ness.ui.PhoneActivity;

/**
 * The outside-line call screen of the phone menu: the number typed on the dial pad is dialled
 * behind the outside-line prefix; the call itself then shows on the call screen.
 */
public class CallActivity extends Activity implements View.OnClickListener {
	/** True while the current call is an outside-line call; the call manager agent keeps it. */
	public static boolean isOutline = false;

	private EditText mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call);
		mNumber = (EditText) findViewById(R.id.callee);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.hangup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.call) {
			String number = mNumber.getText().toString().trim();
			if (number.length() > 0 && ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_IDLE) {
				ObbefenCallManagerAgent.Instance().MakeCall(0, PhoneActivity.OUTLINE_CALL_1 + number);
			}
		} else {
			ObbefenCallManagerAgent.Instance().hangup();
		}
	}
}
