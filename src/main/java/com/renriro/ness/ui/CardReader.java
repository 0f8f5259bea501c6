package com.renriro.ness.ui;

import android.content.Context;
import android.view.View;

public class CardReader extends SubContent {

	public CardReader(Context context, View view) {
		super(context, view);
	}

	@Override
	public void bind() {
	}
}
