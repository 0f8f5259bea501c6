/*
 * Shows CommunityMsgTextInfo entries, each row holding the message text, its bitmap and a page
 * title. Rows are inflated once and reused through a ViewHolder tag. When the list is non-null,
 * every bind overwrites all three views, so nothing from a reused row's earlier item is left.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.beans.CommunityMsgTextInfo;

import java.util.ArrayList;

public class CommunityMsgTextAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<CommunityMsgTextInfo> mCommunityMsgTextInfo;
	
	/**
	 * One row's child views, looked up once when the row is inflated and then reused.
	 */
	private class ViewHolder{
		TextView mMsgText;				//message actual text
		ImageView mMsgImage;			//message image
		TextView mPageTitle;
	}
	
	public CommunityMsgTextAdapter(Context context,ArrayList<CommunityMsgTextInfo> msgTextInfos){
		mContext = context;
		mCommunityMsgTextInfo = msgTextInfos;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The count is the list's current size, so items the caller adds show after
		// adapterChanged.
		return mCommunityMsgTextInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommunityMsgTextInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A new row is inflated without a parent and tagged with its holder; a reused row gets its
		// holder back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.community_msg_text_info, null);
			
			holder = new ViewHolder();
			
			holder.mMsgText = (TextView) convertView.findViewById(R.id.tv_community_msg_text_info_msgtext);
			holder.mMsgImage = (ImageView)convertView.findViewById(R.id.iv_community_msg_text_info_msg_image);
			holder.mPageTitle = (TextView) convertView.findViewById(R.id.tv_community_msg_text_info_pagetitle);
			
			convertView.setTag(holder);
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mCommunityMsgTextInfo != null){
			CommunityMsgTextInfo msgInfo = mCommunityMsgTextInfo.get(position);
			holder.mMsgText.setText(msgInfo.getMsgText());
			// The bitmap is taken as-is from the entry; no decoding or scaling happens here.
			holder.mMsgImage.setImageBitmap(msgInfo.getMsgImage());
			holder.mPageTitle.setText(msgInfo.getPageTitle());
			
		}
		
		
		return convertView;
	}
	
	/**
	 * Public wrapper for notifyDataSetChanged, to call after the shared list changes.
	 */
	public void adapterChanged(){
		notifyDataSetChanged();
	}
	
}
