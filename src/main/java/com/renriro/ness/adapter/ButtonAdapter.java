/*
 * Adapter whose row count is an int given to the constructor and changed through setButtonAmount;
 * getView only logs each call and hands back the view it was given, so no row views are built
 * here.
 */
package com.renriro.ness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ButtonAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Count reported by getCount, holding the value last passed to the constructor or to
     * setButtonAmount.
     */
    private int buttonAmount ;
    
    public ButtonAdapter(Context context,int buttonNum) {
        
        this.buttonAmount = buttonNum;
        mContext = context;
        mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return buttonAmount;
    }

    @Override
    public Object getItem(int position) {
        
        return null;
    }

    @Override
    public long getItemId(int position) {
        
        // The item id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        
        System.out.println("contentView init :"+position);
        // The second message is printed only when no view is handed in for reuse; either way the
        // same view is returned.
        if(contentView==null){
            
             System.out.println("Button init :"+position);
            
        }
        
        return contentView;
    }
    
    /**
     * Only the stored count changes here; no refresh of the list is requested.
     */
    public void setButtonAmount(int buttonNum){
        
        this.buttonAmount = buttonNum;
        
    }

}
