/*
 * Shows a list of CallLogInfo entries as call-log rows. getView inflates a row only when no view
 * is passed in, caches its child views in a CallHolder kept as the view's tag, and then fills the
 * row from the entry at that position. getCallTypeIcon picks the icon from the call type. The list
 * given to the constructor is held by reference.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriro.ness.R;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter{
    
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Backing list read by getCount, getItem and getView, so later calls see any change the caller
     * makes to it.
     */
    private ArrayList<CallLogInfo> callLogs;
    
   public CallLogAdapter(Context context,ArrayList<CallLogInfo> callLogs){
       
       mContext = context;
       inflater = LayoutInflater.from(mContext);
       this.callLogs = callLogs;
       
   }

    @Override
    public int getCount() {
        
        return callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        CallHolder holder ;
        
        // Only a new view needs inflating and lookups; a reused one already carries its CallHolder
        // as the tag set below.
        if(convertView==null){
            
            convertView=inflater.inflate(R.layout.recent_calls_list_item, null);
            
            holder = new CallHolder ();
            holder.icon = (ImageView)convertView.findViewById(R.id.call_type_icon);
            holder.date=(TextView)convertView.findViewById(R.id.date);
            holder.labe1=(TextView)convertView.findViewById(R.id.labe1);
            holder.number=(TextView)convertView.findViewById(R.id.number);
            holder.line1=(TextView)convertView.findViewById(R.id.line1);
            
             convertView.setTag(holder);
        
        }else{
            
            holder= (CallHolder)convertView.getTag();
            
        }
       
        if(callLogs!=null){
            
            CallLogInfo callLog = callLogs.get(position);
            holder.icon.setImageResource(getCallTypeIcon(callLog.type));
            holder.date.setText(callLog.date);
            
            // With a non-empty name, line1 shows the name and the label and number fields are made
            // visible. With a null or empty name, line1 shows the number and both side fields are
            // hidden, which also hides what a reused row showed before.
            if(callLog.name!=null&&!"".equals(callLog.name)){
                
                holder.line1.setText(callLog.name);
                holder.labe1.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.VISIBLE);
                // The label is always the fixed text home, not the entry's label field.
                holder.labe1.setText("home");
                holder.number.setText(callLog.number);
                
            }else{
                
                holder.line1.setText(callLog.number);
                holder.labe1.setVisibility(View.INVISIBLE);
                holder.number.setVisibility(View.INVISIBLE);
            }
        }
       
        return convertView;
    }
 /**
  * Maps a CallLog.Calls type constant to its list icon: incoming, outgoing and missed each get
  * their own drawable, and any other type returns 0.
  */
 private int getCallTypeIcon(int callType) {
        
        int icon = 0;
        
        switch (callType) {
            
            case Calls.INCOMING_TYPE:
               
                icon=R.drawable.ic_call_log_list_incoming_call;
                break;
                
            case Calls.OUTGOING_TYPE:
                icon=R.drawable.ic_call_log_list_outgoing_call;
                break;
                
            case Calls.MISSED_TYPE:
                
                icon=R.drawable.ic_call_log_list_missed_call;
                break;
               
                
        }
        return icon;
       
    }
}
