/*
 * Lists CardReaderInfo entries, one row per card, showing name and card id plus type and status as
 * localized strings. Rows are reused through a ViewHolder kept as the view's tag. adapterChanged
 * lets whoever changes the shared list ask for a redraw.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.beans.CardReaderInfo;

import java.util.ArrayList;

public class CardReaderAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<CardReaderInfo>  mCardReaderInfos;
	
	/**
	 * One row's child views, looked up once when the row is inflated.
	 */
	private class ViewHolder{
		
		TextView mName;
		TextView mId;
		TextView mType;
		TextView mStatus;
		
	}
	
	public CardReaderAdapter(Context context,ArrayList<CardReaderInfo> cardReaderInfos){
		mContext = context;
		mCardReaderInfos = cardReaderInfos;
		inflater = LayoutInflater.from(context);
	}
	

	@Override
	public int getCount() {
		return mCardReaderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mCardReaderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.card_reader_card_info, null);
			holder = new ViewHolder();
			
			holder.mName = (TextView) convertView.findViewById(R.id.tv_card_reader_card_info_name);
			holder.mId = (TextView) convertView.findViewById(R.id.tv_card_reader_card_info_id);
			holder.mType = (TextView) convertView.findViewById(R.id.tv_card_reader_card_info_type);
			holder.mStatus = (TextView)convertView.findViewById(R.id.tv_card_reader_card_info_status);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mCardReaderInfos != null){
			CardReaderInfo cardReaderInfo = mCardReaderInfos.get(position);
			holder.mName.setText(cardReaderInfo.getName());
			holder.mId.setText(cardReaderInfo.getCardid());
			holder.mType.setText(getTypeName(cardReaderInfo.getCardAttribute()));
			holder.mStatus.setText(getStatusName(cardReaderInfo.getStatus()));	
		}
		// Sizes are set on every bind, new or reused, in scaled pixels: 16 for name and id, 20 for
		// type and status.
		holder.mName.setTextSize(16);
		holder.mId.setTextSize(16);
		holder.mType.setTextSize(20);
		holder.mStatus.setTextSize(20);
		return convertView;
	}
	/**
	 * Attribute 1 gives the normal string and 2 the security string; any other value, 0 included,
	 * gives the admin string.
	 */
	private String getTypeName(byte info){
		return  info == 1?mContext.getString(R.string.card_reader_normal):(info == 2?mContext.getString(R.string.card_reader_security):mContext.getString(R.string.card_reader_admin));
	}
	/**
	 * Only status 2 shows as lost; every other value reads as available.
	 */
	private String getStatusName(byte info){
		return  info == 2?mContext.getString(R.string.card_reader_setting_lost):mContext.getString(R.string.card_reader_setting_available);
	}
	/**
	 * Public wrapper for notifyDataSetChanged, to call after the list passed to the constructor
	 * has been changed.
	 */
	public void adapterChanged(){
		notifyDataSetChanged();
	}
}
