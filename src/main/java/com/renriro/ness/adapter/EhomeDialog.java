/*
 * Builds a platform Dialog with no title bar around the app's dialog layout and puts the caller's
 * content view in the layout's content area. Callers set the title and listeners, call show, and
 * close it with dimiss.
 */
package com.renriro.ness.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renriro.ness.R;

/**
 * The app's dialog (layout dialog): a title, any content view, and OK and Cancel buttons that show
 * once a listener is set. The setters chain.
 */
public class EhomeDialog {
	private final Dialog dialog;
	private final TextView title;
	private final Button btnOk;
	private final Button btnCancel;

	public EhomeDialog(Context context, View content) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent and then handed to the dialog as its whole content view; the
		// content view is added inside it, so that view must not already have a parent or addView
		// throws.
		View root = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		title = (TextView) root.findViewById(R.id.dialog_title);
		((ViewGroup) root.findViewById(R.id.dialog_content)).addView(content);
		btnOk = (Button) root.findViewById(R.id.btn_dialog_ok);
		btnCancel = (Button) root.findViewById(R.id.btn_dialog_cancel);
		dialog.setContentView(root);
	}

	public EhomeDialog setTitle(int resId) {
		title.setText(resId);
		return this;
	}

	public EhomeDialog setTitle(String text) {
		title.setText(text);
		return this;
	}

	public EhomeDialog setOnPositiveClickListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
		btnOk.setVisibility(View.VISIBLE);
		return this;
	}

	public EhomeDialog setOnNegativeButtonClickListener(View.OnClickListener listener) {
		btnCancel.setOnClickListener(listener);
		btnCancel.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Unlike the other setters this returns nothing, so it ends a chain.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		dialog.setOnKeyListener(listener);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Closes the dialog; safe when it was never shown.
	 */
	public void dimiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
