/*
 * Wraps a context and view as a SubContent whose bind() does nothing.
 */
package com.renriro.ness.ui;

import android.content.Context;
import android.view.View;

public class CallForwardSetting extends SubContent {

	public CallForwardSetting(Context context, View mView) {
		super(context, mView);
	}
	@Override
	public void bind() {
		
	}
}
