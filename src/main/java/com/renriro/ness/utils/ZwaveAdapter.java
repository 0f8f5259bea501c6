/*
 * Binds a list of Device items to grid cells inflated from zwave_grid_item, one cell per position.
 * Cells of type NULL_SET_TYPE are hidden and disabled but keep their grid slot. Every other cell
 * shows the device name in white over a rounded background.
 */
package com.renriro.ness.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.ness.R;

import java.util.List;

/**
 * Z-wave 适配器
 *
 */
public class ZwaveAdapter extends ArrayAdapter<Device> {

	private final LayoutInflater mInflater;
	private List<Device> mList;
	private Context mContext;

	public ZwaveAdapter(Context context, List<Device> objects) {
		// The 0 layout resource goes unused because getView inflates its own layout, and the base
		// adapter holds the same list as mList.
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled, so both branches below set visibility and enabled state explicitly.
		// Otherwise a reused view that was hidden for an empty cell would stay hidden.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.zwave_grid_item, parent,
					false);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.grid_text_item);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.grid_image_item);
		// NULL_SET_TYPE marks an empty grid cell
		if (mList.get(position).getDeviceType() == Constant.NULL_SET_TYPE) {
			textView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			convertView.setVisibility(View.INVISIBLE);
			convertView.setEnabled(false);
		} else {
			convertView.setBackgroundResource(R.drawable.item_background);
			convertView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			convertView.setVisibility(View.VISIBLE);
			textView.setText(mList.get(position).getDeviceName());
			textView.setTextColor(Color.WHITE);
			textView.setBackgroundResource(R.drawable.corner_view);
			imageView.setBackgroundResource(0);
		}
		return convertView;

	}
	

	public class ViewerHolder {
		TextView textView;
		ImageView imageView;
	}


}
