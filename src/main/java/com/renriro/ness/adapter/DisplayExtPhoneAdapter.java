/*
 * Grid adapter for cells that each show an image, a name and a call number, taken from three
 * parallel arrays by position. Cells are inflated once and reused through an ExtPhoneViewHolder
 * kept in the view's tag. Each bind sets again every field whose array is present.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.ness.R;

public class DisplayExtPhoneAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private int[] mItemImgIds;
	private String[] mItemTexts;
	private String[] mItemNumbers;
	
	public DisplayExtPhoneAdapter(Context context, int[] imgs, String[] texts, String[] number) {
		mContext = context;
		this.mItemImgIds = imgs;
		this.mItemTexts = texts;
		this.mItemNumbers = number;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count comes from the image array, so the text and number arrays, when present, need
		// at least that many entries.
		return mItemImgIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mItemImgIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
        ExtPhoneViewHolder holder;
		// Gravity is set only at inflation; it carries over to later binds because the same views
		// are reused.
		if(contentView == null){

			contentView = mInflater.inflate(R.layout.display_ext_phone_grid_item, null);
			
			holder = new ExtPhoneViewHolder();
			holder.mImageView = (ImageView) contentView.findViewById(R.id.itemImage);
			holder.mTextView = (TextView) contentView.findViewById(R.id.itemText);
			holder.mTextView.setGravity(Gravity.CENTER);
			holder.mTextNumber = (TextView) contentView.findViewById(R.id.item_call_number);
			holder.mTextNumber.setGravity(Gravity.CENTER);
			contentView.setTag(holder);
        }else {
        	holder = (ExtPhoneViewHolder) contentView.getTag();
        }

        // If an array is null, that field keeps whatever a reused view showed before.
        if (mItemImgIds != null) {
            holder.mImageView.setImageResource(mItemImgIds[position]);
        }
        if (mItemTexts != null) {
            holder.mTextView.setText(mItemTexts[position]);
        }
        if (mItemNumbers!=null) {
        	holder.mTextNumber.setText(mItemNumbers[position]);
		}
        return contentView;
	}
}
