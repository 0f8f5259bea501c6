/*
 * Lists CommunityMsgInfo entries as one text line each, joining id, read status, message type,
 * title and date with double dashes. getView reuses rows through a ViewHolder tag and builds the
 * whole line on every bind. The private helpers turn the status and type bytes into localized
 * strings.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renriro.ness.R;
import com.renriro.ness.beans.CommunityMsgInfo;

import java.util.ArrayList;

public class CommunityMsgAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<CommunityMsgInfo> mCommunityMsgInfo;
	
	private class ViewHolder{
		
		TextView mMsgTitle;
		
	}
	
	public CommunityMsgAdapter(Context context,ArrayList<CommunityMsgInfo> msgInfos){
		mContext = context;
		mCommunityMsgInfo = msgInfos;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The count follows the list's current size, read on each call.
		return mCommunityMsgInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommunityMsgInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.community_msg_list_info, null);
			
			holder = new ViewHolder();
			
			holder.mMsgTitle = (TextView) convertView.findViewById(R.id.tv_community_msg_info_msgtitle);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mCommunityMsgInfo != null){
			CommunityMsgInfo msgInfo = mCommunityMsgInfo.get(position);
			// Only the minute is left-padded to two digits: 5 becomes 05, while 30 stays 30. Hour,
			// day and month are not padded.
			String str = String.valueOf(msgInfo.getMsgMinute());
			String buffer;
			if(str.length()==1){
				buffer = ""+"0"+str;
			}else{
				buffer = str;
			}
			// For id 12, status 1, type 2, title T, month 3, day 4, hour 9 and minute 5, the line
			// reads 12--unread--community--T--Y/3/4--9:05. Here Y is the year, and the status and
			// type words come from the string resources.
			String strFront = msgInfo.getMsgId()+"--"+getMessageStatus(msgInfo.getMsgStatus())+"--"+getMessageType(msgInfo.getMsgType())+"--"+msgInfo.getMsgTitle()+"--";
			String strDate = msgInfo.getMsgYear()+"/"+msgInfo.getMsgMonth()+"/"+msgInfo.getMsgDay()+"--"+msgInfo.getMsgHour()+":"+buffer;
			holder.mMsgTitle.setText(strFront+strDate);
		}
		
		
		return convertView;
	}
	
	public void adapterChanged(){
		notifyDataSetChanged();
	}
	
	/**
	 * Type 1 is personal and 2 is community; any other value returns null, which string
	 * concatenation in getView turns into the text null.
	 */
	private String getMessageType(byte type){
		return type == 1?mContext.getString(R.string.community_msg_type_personal):(type ==2?mContext.getString(R.string.community_msg_type_community):null);
	}
	/**
	 * Status 2 is read and 1 is unread; any other value returns null in the same way.
	 */
	private String getMessageStatus(byte status){
		return status == 2?mContext.getString(R.string.community_msg_status_read_yes):(status == 1?mContext.getString(R.string.community_msg_status_read_no):null);
	}
}
