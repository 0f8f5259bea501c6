/*
 * Compound list item that inflates item_ness into itself. The label and button are looked up in
 * onFinishInflate, so the setters rely on that step having run.
 */
package com.renriro.ness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renriro.ness.R;

public class ItemView extends FrameLayout {
	private TextView mTextView;
	private Button mImageView;
	int resImageId , resTextId;

	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_ness, this, true);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTextView = (TextView) findViewById(R.id.itemText);
		mImageView = (Button) findViewById(R.id.itemImage);
	}
	
	public void setImage(int id)
	{
		mImageView.setBackgroundResource(id);
	}
	public void setText(int id)
	{
		mTextView.setText(id);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mImageView.setOnClickListener(l);
		super.setOnClickListener(l);
	}
	public void setTextSize(float size) {
		mTextView.setTextSize(size);
	}

}
