/*
 * Shows the other extension phones of the system in a grid and dials the one the user taps. The
 * constructor either schedules message 20503 directly in demo mode, or shows a progress dialog,
 * posts a device-sync request and starts a 9999 polling loop on DisplayHandler. DisplayReceiver
 * turns the local broadcast reply into 20503 on success or into a final 9999 on failure. Message
 * 20503 runs getExtPhone, which fills the phone arrays from the device tables in
 * TcpProcessAcceptedData, compacts them and installs the adapter. The three arrays share indexes,
 * and onItemClick reads the number at the tapped grid position.
 */
package com.renriro.ness.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.adapter.DisplayExtPhoneAdapter;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

/**
 * A SubContent with a (Context, View) constructor, the signature EhomeUIActivity.bind looks up by
 * class name.
 */
public class DisplayExtPhone extends SubContent implements AdapterView.OnItemClickListener {

	private static final String TAG = "DisplayExtPhone";
	
	private GridView mGridView;
	
	private Handler handler;
	private ProgressDialog progressDialog;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Counts 9999 polling ticks. The loop gives up once it passes 20. DisplayReceiver sets it to
	 * 20 on a failed reply, so the 9999 it sends passes the count<=20 check once more (count
	 * becomes 21) and the failure path runs on the next tick, about 500 ms later.
	 */
	private int count=0;
	/**
	 * Set once message 20503 has built the grid. While it is true a pending 9999 does nothing,
	 * which ends the polling loop.
	 */
	private boolean flag = false;
	/**
	 * Static and only ever set to true in this class, when the tapped number is found in
	 * EhomeActivity.ODPList.
	 */
	public static boolean isCallODP = false;
	
	/**
	 * Parallel arrays: entry k of phoneNames, phoneImages and phoneNumers describes the same
	 * device. A 0 in phoneImages marks a slot that was never filled.
	 */
	String[] phoneNames;
	int[] phoneImages;
	String[] phoneNumers;
	
	public DisplayExtPhone(Context context, View mView) {
		super(context, mView);
		
		/********************************************* 初始化 ****************************************************/
		mGridView = (GridView) mView.findViewById(R.id.gv_display_ext_phone);
		mGridView.setOnItemClickListener(this);
		
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(true);
		
		// The Handler is created on the constructing thread, so every message below is handled
		// there. In demo mode, 20503 follows after 100 ms with no network exchange and no progress
		// dialog.
		handler = new DisplayHandler();
		if(RegisterActivity.isdemo){
			Message m = new Message();
			m.what=20503;
			handler.sendMessageDelayed(m, 100);			
		}else{
			// Calling setContentView after show replaces the dialog's standard layout with a bare
			// ProgressBar.
			progressDialog.show();
			progressDialog.setContentView(new ProgressBar(mContext));	
			/*################## Send sync device packet #######################*/
			// Sent once the screen has started, so that its receiver is there for the reply.
			handler.post(new Runnable() {
				@Override
				public void run() {
					TcpSendData.sendSynchronizeDeviceCmd();
				}
			});
			/*########################################################################*/	
			handler.sendEmptyMessage(9999);		
		}
		
	}

	@Override
	public void bind() {
		
	}
	@Override
	public void onDestroy() {	
		// Restores the default so the next EhomeUIActivity shows its back button again.
		EhomeUIActivity.isNeedGoBack  = true;
		// Drops pending 9999 polls and a delayed 20503, so neither of them builds the grid or
		// finishes the activity after this screen is gone.
		handler.removeCallbacksAndMessages(null);
		progressDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		System.out.println("current position is "+position);
		// position indexes the compacted phoneNumers, so it matches the cell the adapter drew.
		Intent i = new Intent(mContext, InCallScreen.class)
		
		.putExtra(InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL)
		.putExtra(InCallScreen.NUMBER, phoneNumers[position]);
		
		System.out.println("phoneNumers["+position+"]=="+phoneNumers[position]);
		// The demo build opens the call screen directly. Otherwise the call is placed through
		// ObbefenCallManagerAgent below.
		if(RegisterActivity.isdemo){
			mContext.startActivity(i);
		}		
		//judge which type
		EhomeActivity.IDPList.contains(phoneNumers[position]);
		// A number in the ODP list retargets the intent to Monitor_homegate and marks the call as
		// an ODP call.
		if(EhomeActivity.ODPList.contains(phoneNumers[position])){
			System.out.println("enter ODP call UI " + (int) TcpProcessAcceptedData.IDPNum + (int) TcpProcessAcceptedData.ODPNum );
			i.setClass(mContext, Monitor_homegate.class);
			isCallODP = true;
		}
		if(EhomeActivity.SMPList.contains(phoneNumers[position])){
			System.out.println("enter SMP call UI " + (int) TcpProcessAcceptedData.IDPNum + (int) TcpProcessAcceptedData.ODPNum + (int) TcpProcessAcceptedData.SMPNum);
		}
		if(EhomeUIActivity.isNeedMakeCall){
			// Dials only when the call manager reports the idle state and calls are enabled through
			// isNeedMakeCall.
			if(ObbefenCallManagerAgent.Instance().getState() == ObbefenCallManagerAgent.STATE_IDLE)
			{
				ObbefenCallManagerAgent.Instance().MakeCall(0, phoneNumers[position].toString());
			}
		}	
	}
	
	public void showToast(String c)
	{
		Toast.makeText(mContext, c, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * In demo mode the arrays take six fixed entries. Otherwise they are filled from the IDP, ODP,
	 * SMP and IPP tables in that order, keeping registered devices other than this phone. The
	 * arrays get nums-1 slots because this phone is expected to be one of the nums devices. Each
	 * table writes to its base offset plus i-j, where j counts own-number skips so far. Example:
	 * with IDPNum 3 and the own number at IDP 0, IDP 1 goes to slot 0, IDP 2 to slot 1, and ODP 0
	 * to slot 3+0-1=2. Unregistered entries leave their slot at 0 or null.
	 */
	private void getExtPhone(){
		if(RegisterActivity.isdemo){
			phoneImages = new int[]{R.drawable.call_ext_idp,
					R.drawable.call_ext,R.drawable.call_ext,R.drawable.call_ext,R.drawable.call_ext,R.drawable.call_ext};
			phoneNames = new String[]{"Living Room","Front Door","IP Phone","IP Phone","IP Phone","IP Phone"};
			phoneNumers = new String[]{"101","102","103","1101","1102","1401"};
		}else{
			try {
				int i;
				// This phone's number from the ini file. An entry with the same number is skipped
				// and increments j.
				String ownNumber = FileUtils.getIniKey(Constant.PHONENUM);
				int nums = TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+
						TcpProcessAcceptedData.SMPNum+TcpProcessAcceptedData.IPPNum;
				int connectNum = 0;	//connect phone number
				// With one device in total there is nothing else to list, so the method returns
				// from inside the try. It skips getValidItem and never sets an adapter.
				if(1 == nums){
					Log.i(TAG,"no any other phone");
					System.out.println("*******shine************"+TAG+":--->no any other phone*******nums=1");
					showToast(mContext.getString(R.string.phone_display_extension_phone_tip));
					return;
								}
				phoneNames = new String[nums-1];
				phoneImages = new int[nums-1];
				phoneNumers = new String[nums-1];
				
				int j = 0; //own number flag
				
				for(i=0;i<TcpProcessAcceptedData.IDPNum;i++){	
					if(TcpProcessAcceptedData.IDPRegisterStatus[i]==1){
						connectNum++;
						String name = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.IDPName[i], TcpProcessAcceptedData.IDPNameLength[i]);
					    String number = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.IDPNumber[i], TcpProcessAcceptedData.IDPNumberLength[i]);
					    if(number.equals(ownNumber)){
					    	j++;
					    	Log.i(TAG,number+" is own number,ignore.");
					    }
					    else{
						    // A null or empty name falls back to the device type as the label,
						    // here "IDP". The other three tables do the same with their own label.
						    if(name == null || name.equals(""))
						    {
						    	phoneNames[i-j] = "IDP";
						    	System.out.println("IDP number["+(i-j)+"] "+number);
						    }	    	
						    else{
						    	System.out.println("IDP name["+(i-j)+"] "+name);
						    	phoneNames[i-j] = name;
						    }
						    System.out.println("IDP display["+(i-j)+"] "+phoneNames[i-j]);
						    phoneNumers[i-j] = number;
						    phoneImages[i-j] = R.drawable.call_ext_idp;
					    }
					}
				}
				for(i=0;i<TcpProcessAcceptedData.ODPNum;i++){	
					if(TcpProcessAcceptedData.ODPRegisterStatus[i]==1){
						connectNum++;
				    	String name = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.ODPName[i], TcpProcessAcceptedData.ODPNameLength[i]);
					    String number = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.ODPNumber[i], TcpProcessAcceptedData.ODPNumberLength[i]);
					    if(number.equals(ownNumber)){
					    	j++;
					    	Log.i(TAG,number+" is own number,ignore.");
					    }
					    else{
						    if(name == null || name.equals(""))
						    {
						    	// ODP slots start after the IDPNum slots reserved for the first
						    	// table, shifted down by the own-number skips counted so far.
						    	phoneNames[TcpProcessAcceptedData.IDPNum+i-j] = "ODP";
						    	System.out.println("ODP number["+(i-j)+"] "+ phoneNames[TcpProcessAcceptedData.IDPNum+i-j]);
						    }	    	
						    else{
						    	System.out.println("ODP name["+(i-j)+"] "+name);
						    	phoneNames[TcpProcessAcceptedData.IDPNum+i-j] = name;
						    }
						    System.out.println("ODP display["+(TcpProcessAcceptedData.IDPNum+i-j)+"] "+ phoneNames[TcpProcessAcceptedData.IDPNum+i-j]);
						    phoneNumers[TcpProcessAcceptedData.IDPNum+i-j] = number;
						    phoneImages[TcpProcessAcceptedData.IDPNum+i-j] = R.drawable.odp;
					    }
					}
				}
				
				for(i=0;i<TcpProcessAcceptedData.SMPNum;i++){	
					if(TcpProcessAcceptedData.SMPRegisterStatus[i]==1){
						connectNum++;
				    	String name = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.SMPName[i], TcpProcessAcceptedData.SMPNameLength[i]);
					    String number = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.SMPNumber[i], TcpProcessAcceptedData.SMPNumberLength[i]);
					    
					    if(number.equals(ownNumber)){
					    	j++;
					    	Log.i(TAG,number+" is own number,ignore.");
					    }
					    else{
						    if(name == null || name.equals(""))
						    {
						    	// SMP slots start after the IDP and ODP blocks, again minus j.
						    	phoneNames[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j] = "SMP";
						    	System.out.println("SMP number["+(i-j)+"] "+ phoneNames[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j]);
						    }	    	
						    else{
						    	System.out.println("SMP name["+(i-j)+"] "+name);
						    	phoneNames[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j] = name;
						    }
						    System.out.println("SMP display["+(TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j)+"] "+ phoneNames[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j]);
						    phoneNumers[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j] = number;
						    phoneImages[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+i-j] = R.drawable.smp;
					    }
					}   	   
				}
				
				for(i=0;i<TcpProcessAcceptedData.IPPNum;i++){
					if(TcpProcessAcceptedData.IPPRegisterStatus[i]==1){
						connectNum++;
				    	String name = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.IPPName[i], TcpProcessAcceptedData.IPPNameLength[i]);
					    String number = DataConversion.
					    		UTF8ByteToString(TcpProcessAcceptedData.IPPNumber[i], TcpProcessAcceptedData.IPPNumberLength[i]);
					    if(number.equals(ownNumber)){
					    	j++;
					    	Log.i(TAG,number+" is own number,ignore.");
					    }
					    else{
						    if(name == null || name.equals("")){
						    	// IPP slots start after the IDP, ODP and SMP blocks, minus j. No
						    	// debug output is printed for this table.
						    	phoneNames[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+
						               TcpProcessAcceptedData.SMPNum+i-j] = "IPP";
						    }
						    else{
						    	phoneNames[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+
						               TcpProcessAcceptedData.SMPNum+i-j] = name;
						    }
						    phoneNumers[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+
						               TcpProcessAcceptedData.SMPNum+i-j] = number;	    
						    phoneImages[TcpProcessAcceptedData.IDPNum+TcpProcessAcceptedData.ODPNum+
						                TcpProcessAcceptedData.SMPNum+i-j] = R.drawable.call_ext;
					    }
					}
				}					
		   		    	
				//just itself
				if(connectNum<=1){
					showToast(mContext.getString(R.string.phone_display_extension_phone_tip));
					System.out.println("*******shine************"+TAG+":--->no any other phone*******phoneNames[0]=null");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("*******************"+TAG+":--->getExtPhone() exception....");
			}
		}
		
		// Compaction runs before the adapter is built, so the adapter only receives filled slots.
		getValidItem();
		mGridView.setAdapter(new DisplayExtPhoneAdapter(mContext, phoneImages, phoneNames, phoneNumers));
		
	}
	
	// drop the empty slots left by unregistered devices
	private void getValidItem(){
		// Android resource ids are nonzero, so a 0 image can only be a slot that getExtPhone never
		// wrote.
		int count = 0;
		for(int i=0;i<phoneImages.length;i++){
			if(phoneImages[i]==0){
				count++;
			}
		}
		int[] tempImages = new int[phoneImages.length - count];
		String[] tempNames = new String[phoneImages.length - count];
		String[] tempNumbers = new String[phoneNumers.length - count];
		
		int j = 0;
		// When no slot is empty the original arrays are kept and the temporary ones are discarded.
		if(count!=0){
			for(int i=0;i<phoneImages.length;i++){
				if(phoneImages[i]==0){
					j++;
					continue;
				}
				// j counts empty slots passed so far, so i-j is the next free index. Example:
				// images [a,0,b] copy a to index 0 and b to index 1.
				tempImages[i-j] = phoneImages[i];
				tempNames[i-j] = phoneNames[i];
				tempNumbers[i-j] = phoneNumers[i];
				System.out.println(tempImages[i-j]);
				System.out.println(tempNames[i-j]);				
			}
			
			phoneImages = tempImages;
			phoneNames = tempNames;
			phoneNumers = tempNumbers;
		}
	}
	
	/**
	 * A true "result" extra starts the list build. A false or missing one forces the wait loop to
	 * its failure end.
	 */
	private class DisplayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean res = intent.getBooleanExtra("result", false);
			Log.i(TAG, "onReceive intent action is "+intent.getAction());
			if(res){
				Log.i(TAG, "intent extra res is ture");
				handler.sendEmptyMessage(20503);
			}else{
				Log.d(TAG, "intent extra res is false");
				count = 20;
				handler.sendEmptyMessage(9999);
			}
			
		}
		
	}
	
	private class DisplayHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each 9999 reschedules itself every 500 ms until flag is set or count passes 20. That
			// is about ten seconds before the failure path toasts, dismisses the dialog and
			// finishes the hosting activity.
			case 9999:
				if(!flag){
					if(count<=20){		
						handler.sendEmptyMessageDelayed(9999, 500);
						count++;
					}else {
						Log.e(TAG, "get data fail");
						Toast.makeText(mContext, R.string.get_data, Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						((EhomeUIActivity) mContext).finish();
						
					}
				}
				break;
			// Builds the grid first, then calls EhomeActivity's device-map and per-type refreshes.
			// Setting flag makes any 9999 still queued do nothing.
			case 20503:	
				getExtPhone();	
				EhomeActivity.newDeviceTypeMap();
				EhomeActivity.getIPP();
				EhomeActivity.getIDP();
				EhomeActivity.getODP();
				EhomeActivity.getSMP();
				
				progressDialog.dismiss();
				flag = true;
				break;
			}
			super.handleMessage(msg);
		}
		
	}

	@Override
	public void registerReceiver() {
		broadcastReceiver = new DisplayReceiver();
		// Both actions go to the same DisplayReceiver, which reads only the "result" extra and not
		// the action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("20503");
		filter.addAction("-28660");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, filter);
		super.registerReceiver();
	}

	@Override
	public void unregisterReceiver() {
		// Paired with registerReceiver through EhomeUIActivity.onStop and onStart, so replies are
		// not handled while the activity is stopped.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
		super.unregisterReceiver();
	}
}
