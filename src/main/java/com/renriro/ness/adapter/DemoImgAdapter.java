/*
 * Fills a grid from two parallel arrays, one of drawable ids and one of labels. getView builds a
 * new cell on every call and does not reuse the passed-in view. Positions 0 to 4 become a Button
 * that uses the image as its background and carries the label, centered in a LinearLayout. Later
 * positions inflate the grid item layout, set the image and label, and hide the image when it is
 * the transparent drawable or the label when it is an empty string.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriro.ness.R;

public class DemoImgAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private int[] mItemImgIds;
	private String[] mItemTexts;
	
	public DemoImgAdapter(Context context, int[] imgs, String[] texts) {
		mContext = context;
		mItemImgIds = imgs;
		mItemTexts = texts;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count comes from the image array alone, so the text array must be at least as long
		// or getView indexes past its end.
		return mItemImgIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable id, boxed as an Integer.
		return mItemImgIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		View btnGroup = null;
		// the first five items are plain buttons, the rest use the grid item layout
		if (position<5) {
			System.out.println("this is else"+position);
			// The wrapper centers the button, and WRAP_CONTENT sizes the button to its background
			// and text.
			LinearLayout ly = new LinearLayout(mContext);
	         ly.setGravity(Gravity.CENTER);
			Button btn = new Button(mContext); //按钮
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			btn.setLayoutParams(params2);
			btn.setBackgroundResource(mItemImgIds[position]);
			btn.setText(mItemTexts[position]);
			btn.setTextColor(Color.WHITE); 
			
			// The label sits on the right of the button face.
			btn.setGravity(Gravity.RIGHT);
			// The button only draws the item; a tap goes to the grid's item click.
			btn.setClickable(false);
			btn.setFocusable(false);
			ly.addView(btn);
			btnGroup = ly;
		} else {
			System.out.println("this is if"+position);
			
			btnGroup = mInflater.inflate(R.layout.zwave_grid_item, null);
			
	        DViewHolder holder = new DViewHolder();
	        holder.mImageView = (ImageView) btnGroup.findViewById(R.id.grid_image_item);
	        holder.mTextView = (TextView) btnGroup.findViewById(R.id.grid_text_item);
	        holder.mTextView.setGravity(Gravity.CENTER);
	        // setWidth takes pixels, so the label is 120 px wide whatever the screen density.
	        holder.mTextView.setWidth(120);
	        holder.mTextView.setBackgroundResource(R.drawable.corner_view);
	        // The holder is set as the tag, but cells here are never reused.
	        btnGroup.setTag(holder);
	        
	        if (mItemImgIds != null) {
	        	// Because each cell is new, hiding never needs undoing; an id equal to
	        	// R.drawable.transparent hides the image view while still setting that image.
	        	if (mItemImgIds[position] == R.drawable.transparent) {
					holder.mImageView.setVisibility(View.INVISIBLE);
				} 
	            holder.mImageView.setImageResource(mItemImgIds[position]);
	        }
	        if (mItemTexts != null) {
	        	// An empty label hides the text view along with its corner_view background.
	        	if(mItemTexts[position].equals("")) {
	        		holder.mTextView.setVisibility(View.INVISIBLE);
	        	}
	            holder.mTextView.setText(mItemTexts[position]);
	        }
		}

        return btnGroup;
	}

}
