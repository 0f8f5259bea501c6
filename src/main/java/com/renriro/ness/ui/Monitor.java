/*
 * Shows a door-monitoring screen with call buttons for up to two door panels and a building door,
 * plus a row of network-camera buttons. On creation a background thread copies door numbers and
 * names from the static fields of TcpProcessAcceptedData into this class's static fields. Outside
 * demo mode it then registers a local broadcast receiver and sends a device-sync command. A
 * successful sync reply queues initHomegate, which sets door visibility, starts the camera query
 * and wires the call buttons. The camera reply builds one button per camera in initNetCameras, and
 * each button's id indexes cameraInfo when onClick starts the video activity.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;
import com.obbefen.soho.ipphone.InCallScreen;
import com.obbefen.soho.ipphone.ObbefenCallManagerAgent;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class Monitor extends Activity implements View.OnClickListener{
	public Monitor(){
	}
	private Button currentModel;
	Button monitor_homegate,monitor_homegate2,monitor_building,home,back;
	TextView title;
	TextView txt_odp_name,txt_odp_name2;
	TextView txt_odp_number,txt_odp_number2;
		  LinearLayout netcamlayout;
          RelativeLayout ll;
       LinearLayout.LayoutParams lp;
       /**
        * Camera button widths in pixels, picked in onCreate by exact screen width; any width not
        * listed there leaves netCamWidth at 0.
        */
       final int WIDTH480 =96;
       final int WIDTH792 =160;
       final int WIDTH800 =160;
       final int WIDTH1024 =204;
       final int WIDTH1280 =300;
       int pixWidth = 0;
       int netCamWidth = 0;
       
       private  IntentFilter mIntentFilter;
	   BroadcastReceiver mReceiver;
	ProgressDialog m_pDialog;
	Button[] monitor_cam = null;
       String[] IpCameraName,IpCameraIp;
       String[] DvrCameraName,DvrCameraIp;
       String[] NvrCameraName,NvrCameraIp;
       
       String[][] cameraInfo;
       /**
        * Default dial strings, used until getFrontDoorCallNumber or getBackDoorCallNumber
        * overwrites them from the panel data; the front and back buttons dial these.
        */
       static String FrontDoorcallNum = "1";
       static String BackDoorcallNum = "2";
       
     /**
      * Two entries each, indexed by panel slot as reported (0 or 1), not by front or back;
      * getDoorCallNumber fills them before the front/back methods read them.
      */
     static String[] odpName = new String[2];
     static String[] odpNumber = new String[2];
     public static String[][] odpDetails = new String[2][4];
     /**
      * Shared by getFrontDoorCallNumber and getBackDoorCallNumber; the front method runs last in
      * onCreate's thread, so its values are the ones left behind.
      */
     public static byte currentODPId;
 	 public static byte doorType;
     public static int doorIndex;
     int max_camera = 0;
     int countIndex = 0;
     /**
      * Set to true here before a door or building call is placed; nothing in this class sets them
      * back to false.
      */
     public static boolean IDPcallODP = false;
     public static boolean BODcall = false;
     public static String odpNameOne = "Front Door";
     public static String odpNameTwo = "Back Door";
     /**
      * The building button is shown only when this number is non-empty, and the building call
      * passes it as the number extra.
      */
     String bodNumber ="";
     /**
      * Holds the "result" extra of the most recent broadcast, whatever its action; update reads it
      * when the timeout fires.
      */
     boolean dataFlag = false;
     MyTask tast;
     
     boolean synDone = false;
     
     @Override
     // 当Activity被第一次创建的时候会调用onCreate()
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消系统自带标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.monitor);
		
		// currentModel must be looked up before setCurrentMode, which writes its text.
		currentModel = (Button)this.findViewById(R.id.home_outsecurity);
		setCurrentMode();
		// getDoorCallNumber must run first because the other two read odpNumber and odpName; the
		// front method runs last so doorType, doorIndex and currentODPId end with front-door
		// values.
		new Thread(){
			public void run() {
				getDoorCallNumber();
				getBackDoorCallNumber();
				getFrontDoorCallNumber();
			}

		}.start();
	 
		
		DisplayMetrics displaysMetrics = new DisplayMetrics();	    	
    	getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        pixWidth = displaysMetrics.widthPixels;
        // Example: a 800-pixel-wide screen gives 160, and 854 also gives 160 through a literal; a
        // width such as 720 matches no case and leaves netCamWidth at 0.
        switch(pixWidth){
        case  480:
        	 netCamWidth = WIDTH480; 
        	 break;
        case  792:
        	 netCamWidth = WIDTH792; 
        	 break;
        case  800:
        	 netCamWidth = WIDTH800; 
        	 break;
        case  854:
       	     netCamWidth = 160; 
       	     break;
        case  1024:
       	     netCamWidth = WIDTH1024; 
       	     break;
        case  1280:
       	     netCamWidth = WIDTH1280; 
       	     break;
        }
        
        ll = (RelativeLayout)findViewById(R.id.ll);
        monitor_homegate = (Button)findViewById(R.id.monitor_homegate);
        txt_odp_name = (TextView)findViewById(R.id.txt_odp_name);
        txt_odp_number = (TextView)findViewById(R.id.txt_odp_number);
        txt_odp_number2 = (TextView)findViewById(R.id.txt_odp_number_2);
    	txt_odp_name2 = (TextView)findViewById(R.id.txt_odp_name_2);
        monitor_homegate2 = (Button)findViewById(R.id.monitor_homegate2);
        monitor_building = (Button)findViewById(R.id.monitor_building);
        home = (Button)findViewById(R.id.monitor_home);
        title = (TextView)findViewById(R.id.monitor_title);
        
        home.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Monitor.this.finish();				
			}
		});
        
         // Demo mode shows every door control, adds four placeholder camera buttons and makes each
         // door button open Monitor_homegate directly, with no call and no network traffic.
         if(RegisterActivity.isdemo){
        	 monitor_homegate.setVisibility(View.VISIBLE);
        	 txt_odp_name.setVisibility(View.VISIBLE);
        	 txt_odp_number.setVisibility(View.VISIBLE);
        	 txt_odp_number2.setVisibility(View.VISIBLE);
        	 txt_odp_name2.setVisibility(View.VISIBLE);
        	 monitor_homegate2.setVisibility(View.VISIBLE);
        	 monitor_building.setVisibility(View.VISIBLE);
      	     netcamlayout=new LinearLayout(this);
			 netcamlayout=(LinearLayout)findViewById(R.id.netcamlayout);
       	     lp = new LinearLayout.LayoutParams(200,netCamWidth);
             monitor_cam = new Button[4];
             for(int i=0;i<4;i++){
          	   monitor_cam[i]=new Button(this);
          	   monitor_cam[i].setWidth(netCamWidth);
          	   netcamlayout.addView(monitor_cam[i]);
          	   monitor_cam[i].setText("Camera "+(i+1));
             }
             
        	 monitor_homegate.setOnClickListener(new android.view.View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();
 					intent.setClass(Monitor.this, Monitor_homegate.class);
 					startActivity(intent);				
 				}
 			});
        	 monitor_homegate2.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Monitor.this, Monitor_homegate.class);
						startActivity(intent);				
					}
				});
        	 monitor_building.setOnClickListener(new android.view.View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					Intent intent = new Intent();
 					intent.setClass(Monitor.this, Monitor_homegate.class);
 					startActivity(intent);				
 				}
 			});	
         }
         else{
        	// Each action is matched only by its exact string; every branch below reads the
        	// boolean "result" extra.
        	mIntentFilter = new IntentFilter();
     		mIntentFilter.addAction("20497");
     		mIntentFilter.addAction("-28670");
     		mIntentFilter.addAction("20482");
     		mIntentFilter.addAction("20503");
     		
     		mReceiver = new BroadcastReceiver(){
     			public void onReceive(Context context, Intent intent) {
     				// dataFlag is overwritten before the action is checked, so any matching
     				// broadcast changes the value that update later sees.
     				dataFlag = intent.getBooleanExtra("result", false);
     				
     				String action = intent.getAction();
     				if(action.equalsIgnoreCase("20497")){
     					Log.i("tt", "start query door status");
     					if(dataFlag){
     						// The dialog is hidden on both outcomes; camera buttons are built only
     						// on success.
     						m_pDialog.hide();
     						initNetCameras();
     					}else{
     						m_pDialog.hide();
     					}
     					
     				}if(action.equalsIgnoreCase("-28670")){
     					Log.i("tt", "update model in Monitor");
     					// On success the mode label is refreshed from
     					// TcpProcessAcceptedData.currentSecurityMode.
     					if(dataFlag)
     						setCurrentMode();
     				}if(action.equalsIgnoreCase("20482")){
     					if(dataFlag){
     						Log.i("tt", "receive query door status: true");
     					}else{
     						Log.i("tt", "revceive query door status: false");
     					}
     				}if(action.equalsIgnoreCase("20503")){
     					if(dataFlag){
     						Log.i("tt", "syn suc");
     						// Message 2 queues initHomegate on the handler rather than calling it
     						// from inside the receiver.
     						Message msg = new Message();
                         	msg.what = 2;
                         	handler.sendMessage(msg);
     					}else{
     						hint("Device synchronization failed");
     						Log.i("tt", "syn failure");
     					}
     				}
     				
     			}
     			
     		};
     		// Registered only outside demo mode; onDestroy unregisters it inside a try so a
     		// failure there is caught and printed.
     		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mIntentFilter);
     		
     		// Created but not shown here: queryForNetCameras shows it, and the camera reply or the
     		// timeout in update hides it.
     		m_pDialog = new ProgressDialog(this);
    		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
    		m_pDialog.setTitle(getString(R.string.monitor_odp));
    		m_pDialog.setMessage(getString(R.string.monitor_odp));
    		m_pDialog.setCancelable(false);
    		// The reply to this command arrives through the receiver above and, if successful,
    		// leads to initHomegate.
    		TcpSendData.sendSynchronizeDeviceCmd();
     	
         }
	}
	
	private void swith(int pixWidth){

	}
        
	/**
	 * Fills odpNameOne and odpNameTwo only when they are null or empty, choosing by the system
	 * locale's country code: "CN" gives simplified Chinese, "TW" traditional Chinese, anything
	 * else English. Example: a panel reporting an empty name on a CN device gives odpNameOne "前门".
	 * If the configuration call throws RemoteException, countryCode stays null and the English
	 * defaults apply.
	 */
	public static void getDefaultName(){
			String countryCode = null ;
			try {
				countryCode = ActivityManagerNative.getDefault().getConfiguration().locale.getCountry();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			System.out.println("=======getDefaultName:==========system language="+countryCode);
			if(countryCode != null && countryCode.equals("CN")){
				if((odpNameOne != null && odpNameOne.equals("")) || odpNameOne == null ){
					odpNameOne = "前门";
				}
				if((odpNameTwo != null && odpNameTwo.equals("")) || odpNameTwo == null){
					odpNameTwo = "后门";
				}
			}else if(countryCode != null && countryCode.equals("TW")){
				if((odpNameOne != null && odpNameOne.equals("")) || odpNameOne == null ){
					odpNameOne = "前門";
				}
				if((odpNameTwo != null && odpNameTwo.equals("")) || odpNameTwo == null){
					odpNameTwo = "後門";
				}
			}else {
				if((odpNameOne != null && odpNameOne.equals("")) || odpNameOne == null ){
					odpNameOne = "Front Door";
				}
				if((odpNameTwo != null && odpNameTwo.equals("")) || odpNameTwo == null){
					odpNameTwo = "Back Door";
				}
			}
	}
	/**
	 * Starts the camera query first, so the progress dialog shows while the door rows are set up;
	 * the click listeners are attached last, replacing none because none were set outside demo
	 * mode.
	 */
	public void initHomegate(){
				
		queryForNetCameras();
		
		txt_odp_number.setText(FrontDoorcallNum);
		txt_odp_number2.setText(BackDoorcallNum);
		
		getDefaultName();
		
		txt_odp_name.setText(odpNameOne);
		txt_odp_name2.setText(odpNameTwo);
		
		// With no panels reported, both door rows are hidden and only the building button can
		// remain visible.
		if(TcpProcessAcceptedData.ODPNum == 0){
			monitor_homegate.setVisibility(View.INVISIBLE);
   			txt_odp_name.setVisibility(View.INVISIBLE);
   			txt_odp_number.setVisibility(View.INVISIBLE);
			monitor_homegate2.setVisibility(View.INVISIBLE);
   			txt_odp_name2.setVisibility(View.INVISIBLE);
   			txt_odp_number2.setVisibility(View.INVISIBLE);
   			if(bodNumber!= null && !bodNumber.equalsIgnoreCase("")){
   				monitor_building.setVisibility(View.VISIBLE);
       		}else{
       			monitor_building.setVisibility(View.INVISIBLE);
       		}
		}else if(TcpProcessAcceptedData.ODPNum== 1){
			byte typ = TcpProcessAcceptedData.ODPType[0];
    		if(typ==1){
    			if(TcpProcessAcceptedData.ODPRegisterStatus[0] == 1){
    				monitor_homegate.setVisibility(View.VISIBLE);
         			txt_odp_name.setVisibility(View.VISIBLE);
         			txt_odp_number.setVisibility(View.VISIBLE);
    				monitor_homegate2.setVisibility(View.INVISIBLE);
        			txt_odp_name2.setVisibility(View.INVISIBLE);
        			txt_odp_number2.setVisibility(View.INVISIBLE);
    			}else{
    				monitor_homegate.setVisibility(View.INVISIBLE);
         			txt_odp_name.setVisibility(View.INVISIBLE);
         			txt_odp_number.setVisibility(View.INVISIBLE);
    				monitor_homegate2.setVisibility(View.INVISIBLE);
        			txt_odp_name2.setVisibility(View.INVISIBLE);
        			txt_odp_number2.setVisibility(View.INVISIBLE);
    			}
    			
       			if(bodNumber!= null && !bodNumber.equalsIgnoreCase("")){
       				monitor_building.setVisibility(View.VISIBLE);
           		}else{
           			monitor_building.setVisibility(View.INVISIBLE);
           		}
    		}
    		if(typ==2){
    			if(TcpProcessAcceptedData.ODPRegisterStatus[0]==1){
    				monitor_homegate.setVisibility(View.INVISIBLE);
         			txt_odp_name.setVisibility(View.INVISIBLE);
         			txt_odp_number.setVisibility(View.INVISIBLE);
    				monitor_homegate2.setVisibility(View.VISIBLE);
        			txt_odp_name2.setVisibility(View.VISIBLE);
        			txt_odp_number2.setVisibility(View.VISIBLE);
    			}else{
    				monitor_homegate.setVisibility(View.INVISIBLE);
         			txt_odp_name.setVisibility(View.INVISIBLE);
         			txt_odp_number.setVisibility(View.INVISIBLE);
    				monitor_homegate2.setVisibility(View.INVISIBLE);
        			txt_odp_name2.setVisibility(View.INVISIBLE);
        			txt_odp_number2.setVisibility(View.INVISIBLE);
    			}
				if(bodNumber!= null && !bodNumber.equalsIgnoreCase("")){
       				monitor_building.setVisibility(View.VISIBLE);
           		}else{
           			monitor_building.setVisibility(View.INVISIBLE);
           		}
			}
		}else if(TcpProcessAcceptedData.ODPNum == 2){
			byte typ = TcpProcessAcceptedData.ODPType[0];
    		if(typ==1){
    			if(TcpProcessAcceptedData.ODPRegisterStatus[0]==1){
    				monitor_homegate.setVisibility(View.VISIBLE);
         			txt_odp_name.setVisibility(View.VISIBLE);
         			txt_odp_number.setVisibility(View.VISIBLE);
    			}else{
    				monitor_homegate.setVisibility(View.INVISIBLE);
         			txt_odp_name.setVisibility(View.INVISIBLE);
         			txt_odp_number.setVisibility(View.INVISIBLE);
           		}
     		}
    		if(typ==2){
    			if(TcpProcessAcceptedData.ODPRegisterStatus[0]==1){
    				monitor_homegate2.setVisibility(View.VISIBLE);
        			txt_odp_name2.setVisibility(View.VISIBLE);
        			txt_odp_number2.setVisibility(View.VISIBLE);
    			}else{
    				monitor_homegate2.setVisibility(View.INVISIBLE);
        			txt_odp_name2.setVisibility(View.INVISIBLE);
        			txt_odp_number2.setVisibility(View.INVISIBLE);
           		}
			}
			
			
			// typ is reused for slot 1; the type-2 test comes before type 1 here, but the order
			// does not matter because one value matches at most one branch.
			typ = TcpProcessAcceptedData.ODPType[1];
    		if(typ==2){
    			if(TcpProcessAcceptedData.ODPRegisterStatus[1]==1){
    				monitor_homegate2.setVisibility(View.VISIBLE);
        			txt_odp_name2.setVisibility(View.VISIBLE);
        			txt_odp_number2.setVisibility(View.VISIBLE);
    			}else{
    				monitor_homegate2.setVisibility(View.INVISIBLE);
        			txt_odp_name2.setVisibility(View.INVISIBLE);
        			txt_odp_number2.setVisibility(View.INVISIBLE);
           		}
    		}
    		if(typ==1){
    			if(TcpProcessAcceptedData.ODPRegisterStatus[1]==1){
    				
					monitor_homegate.setVisibility(View.VISIBLE);
         			txt_odp_name.setVisibility(View.VISIBLE);
         			txt_odp_number.setVisibility(View.VISIBLE);
    			}else{
    				monitor_homegate.setVisibility(View.INVISIBLE);
         			txt_odp_name.setVisibility(View.INVISIBLE);
         			txt_odp_number.setVisibility(View.INVISIBLE);
           		}
			}
			if(bodNumber!= null && !bodNumber.equalsIgnoreCase("")){
   				monitor_building.setVisibility(View.VISIBLE);
       		}else{
       			monitor_building.setVisibility(View.INVISIBLE);
       		}
			Log.i("key", "Two ODPs exist");
		}
	
		
		monitor_homegate.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IDPcallODP = true;
				Monitor_homegate.firstMute = false;
				ObbefenCallManagerAgent.Instance().MakeCall(0, FrontDoorcallNum);
				
				System.out.println("**********************Monitor:---------->front gate");
			}
		});
		monitor_homegate2.setOnClickListener(new android.view.View.OnClickListener() {
			
    		@Override
    		public void onClick(View v) {
    			
    			monitorBackDoor();
    			
			}
		});
		monitor_building.setOnClickListener(new android.view.View.OnClickListener() {
 			
 				@Override
 				public void onClick(View v) {
 					// Unlike the door buttons, the building button does not dial here; it opens
 					// Monitor_homegate with an outgoing-call type and bodNumber as extras.
 					IDPcallODP = true;
 					BODcall = true;
 					Monitor_homegate.firstMute = false;
 					Intent intent = new Intent();
 					intent.putExtra(InCallScreen.CALL_TYPE, InCallScreen.OUTGOINGCALL);
 					intent.putExtra(InCallScreen.NUMBER, bodNumber);
 					intent.setClass(Monitor.this, Monitor_homegate.class);
 					startActivity(intent);				
 				}
 		});
	}
	  /**
	   * Defaults are written first, then overwritten from the panel byte arrays in order. If a
	   * conversion throws, the entries written before the failure keep their converted values, the
	   * rest keep the defaults, and the exception is printed.
	   */
	  public static void getDoorCallNumber(){
			try{
				odpNumber[0] = "1";
   			    odpNumber[1] = "2";
				odpName[0] = "Front Door";
				odpName[1] = "Back Door";
				
				odpNumber[0] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPNumber[0],0);
				odpNumber[1] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPNumber[1],0);
				odpName[0] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPName[0],0);
				odpName[1] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.ODPName[1],0);
				
				System.out.println("*******Monitor:--->odpNumber[0]="+odpNumber[0]+"--->odpNumber[1]="+odpNumber[1]);
				System.out.println("*******Monitor:--->odpName[0]="+odpName[0]+"--->odpName[1]="+odpName[1]);
			}catch(Exception e){
				 e.printStackTrace();
			 }
	   }
		
		/**
		 * Example: with two panels and slot 0 of type 1, the back door uses slot 1, so doorIndex
		 * becomes 1, doorType becomes slot 1's type and the number and name come from index 1.
		 * With one panel of type 1, no branch matches and BackDoorcallNum keeps its earlier value.
		 */
		public static void getBackDoorCallNumber(){
			doorType = TcpProcessAcceptedData.ODPType[0];
			currentODPId = 2;
			System.out.println("*******Monitor:--->getBackDoorCallNumber:-->doorType="+doorType+",currentODPId="+currentODPId+",ODPNum="+TcpProcessAcceptedData.ODPNum);
			if(TcpProcessAcceptedData.ODPNum==1 && doorType==2){
				doorIndex= 0;
	        	BackDoorcallNum = odpNumber[0];
	        	odpNameTwo = odpName[0];
			}else if(TcpProcessAcceptedData.ODPNum==2){
				if(doorType==2){
	        		doorIndex = 0;
	        	    Log.i("key", "b-d2: currentODPId="+currentODPId);
	    			BackDoorcallNum = odpNumber[0];
	    			odpNameTwo = odpName[0];
				}else if(doorType==1){
					doorIndex = 1;
	        		doorType = TcpProcessAcceptedData.ODPType[1];
	        		Log.i("key", "b-d1:currentODPId="+currentODPId);
	    			BackDoorcallNum = odpNumber[1];
		        	odpNameTwo = odpName[1];
				}
			}
		}
		/**
		 * Mirrors getBackDoorCallNumber for type 1. Example: with two panels and slot 0 of type 2,
		 * the front door takes slot 1's number and name, and doorIndex becomes 1.
		 */
		public static void getFrontDoorCallNumber(){
			currentODPId = 1;
			doorType = TcpProcessAcceptedData.ODPType[0];
			System.out.println("*******Monitor:--->getFrontDoorCallNumber:-->doorType="+doorType+",currentODPId="+currentODPId+",ODPNum="+TcpProcessAcceptedData.ODPNum);
			if(TcpProcessAcceptedData.ODPNum==1 && doorType==1){
				doorIndex=0;
	        	FrontDoorcallNum = odpNumber[0];
	        	odpNameOne = odpName[0];
			}else if(TcpProcessAcceptedData.ODPNum==2){
				if(doorType==1){
	    			doorIndex = 0;
	    			Log.i("key", "f-d1: currentODPId="+currentODPId);
	    			FrontDoorcallNum = odpNumber[0];
	    			odpNameOne = odpName[0];
	        	}else if(doorType==2){
	        		doorIndex = 1;
	        		doorType = TcpProcessAcceptedData.ODPType[1];
	        		Log.i("key", "f-d2: currentODPId="+currentODPId);
	    			FrontDoorcallNum = odpNumber[1];
	    			odpNameOne = odpName[1];
	        	}
			}
			Log.i("tt", "Monitor: doorIndex="+doorIndex);
		}
							
	//monitor back door
	public void monitorBackDoor(){
		
		// Same steps as the front button, but dials BackDoorcallNum.
		IDPcallODP = true;
		Monitor_homegate.firstMute = false;
		Log.i("tt", "Monitor: doorIndex="+doorIndex);
		ObbefenCallManagerAgent.Instance().MakeCall(0, BackDoorcallNum);
		
		System.out.println("**********************Monitor:---------->back door");
		
	}
	/**
	 * Runs the camera query on an AsyncTask and shows the progress dialog; if either step throws,
	 * the dialog is hidden.
	 */
	public void queryForNetCameras(){
		
		try{
	      	 //获取网络摄像头列表
	      	MyTask task = new MyTask();
	      	task.execute();
			m_pDialog.show();

		 }catch(Exception e){
			 e.printStackTrace();
			 m_pDialog.hide();
		 }
		
	}
	
	/**
	 * doInBackground sends the camera query and schedules TimeOut on a Timer 1 ms later; the other
	 * callbacks do nothing beyond the default.
	 */
	class MyTask extends AsyncTask<String,Integer , String>{

        @Override
        protected String doInBackground(String... params) {
                TcpSendData.sendQueryCameraCmd();	
				Timer timer=new Timer();
				timer.schedule(new TimeOut(), 1);
                return null;
        }
	@Override
    protected void onPostExecute(String result) {
            
    }
	@Override
    protected void onPreExecute() {      
            
    }
	@Override
    protected void onProgressUpdate(Integer... values) {
	   
    }
	@Override
		protected void onCancelled() {
		  super.onCancelled();
		  
	    }		
	}
		
	/**
	 * Runs on the Timer's thread and posts message 1 with a 10-second delay, so update runs about
	 * 10 seconds after the query whether or not a reply came.
	 */
	class TimeOut extends TimerTask {
				public void run() {
					Message msg = new Message();
                    msg.what = 1;
                   	handler.sendMessageDelayed(msg, 10000);
			    }
	 }
	/**
	 * Created as a field of the activity; message 1 runs the timeout check and message 2 runs
	 * initHomegate.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {   
                 case 1:  
                   update();
                    break; 
                 case 2:  
                    initHomegate();
                     break; 
             }   
        }   
    };  
    
    @Override
	protected void onStart() {
		super.onStart();
		// onStart decrements and onStop increments NOTIFYSTATUS, so the count stays balanced
		// across visible periods; each change is announced with a local broadcast.
		Constant.NOTIFYSTATUS--;
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
	}
    
    @Override
	protected void onStop() {
		super.onStop();
		// Records this activity's class on every stop.
		Constant.ACTIVITYCLASS=getClass();
		Constant.NOTIFYSTATUS++;
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
	}
    
    /**
     * Both branches hide the dialog; when the last broadcast result is false, both door rows are
     * hidden and a timeout toast is shown, while the building button is left as is.
     */
    public void update(){
		if(dataFlag){
			m_pDialog.hide();
		}else{
			m_pDialog.hide();
			monitor_homegate.setVisibility(View.INVISIBLE);
   			txt_odp_name.setVisibility(View.INVISIBLE);
   			txt_odp_number.setVisibility(View.INVISIBLE);
			monitor_homegate2.setVisibility(View.INVISIBLE);
   			txt_odp_name2.setVisibility(View.INVISIBLE);
   			txt_odp_number2.setVisibility(View.INVISIBLE);
			
			hint(getString(R.string.security_timeout));
		}
    }
    
    /**
     * Decodes the IP, DVR and NVR camera lists using each entry's stored length, then flattens
     * them into cameraInfo rows of [name, address, row index, admin name, admin password].
     * Example: 2 IP, 1 DVR and 1 NVR cameras give max_camera 4, with rows 0–1 for IP, row 2 for
     * DVR and row 3 for NVR. DVR and NVR rows leave columns 3 and 4 null.
     */
    public void initNetCameras(){
    	
    	String[] sip = new String[TcpProcessAcceptedData.IpCameraNumber];
 	    String[] sipa = new String[TcpProcessAcceptedData.IpCameraNumber];
 	    String[] sipadminname = new String[TcpProcessAcceptedData.IpCameraNumber];
 	    String[] sipadminpwd = new String[TcpProcessAcceptedData.IpCameraNumber];
 	    
		for(int i = 0; i < TcpProcessAcceptedData.IpCameraNumber; i++){
			sip[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IpCameraName[i],TcpProcessAcceptedData.IpCameraNameLength[i]);
			try {
				new String(TcpProcessAcceptedData.IpCameraName[i],"utf-8"); 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sipa[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IpCameraIp[i],TcpProcessAcceptedData.IpCameraIpLength[i]);

			sipadminname[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IpCameraAuthName[i],TcpProcessAcceptedData.IpCameraAuthNameLength[i]);
			sipadminpwd[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.IpCameraAuthPWD[i],TcpProcessAcceptedData.IpCameraAuthPWDLength[i]);
			
		}
		
		String[] sdvr = new String[TcpProcessAcceptedData.DvrCameraNumber];
	    String[] sdvra = new String[TcpProcessAcceptedData.DvrCameraNumber];
	    for(int i = 0; i < TcpProcessAcceptedData.DvrCameraNumber; i++){
	    	sdvr[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.DvrCameraName[i],TcpProcessAcceptedData.DvrCameraNameLength[i]);
	    	sdvra[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.DvrCameraIp[i],TcpProcessAcceptedData.DvrCameraIpLength[i]);
	    }
		String[] snvr = new String[TcpProcessAcceptedData.NvrCameraNumber];
	    String[] snvra = new String[TcpProcessAcceptedData.NvrCameraNumber];
	    for(int i = 0; i < TcpProcessAcceptedData.NvrCameraNumber; i++){
	    	snvr[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.NvrCameraName[i],TcpProcessAcceptedData.NvrCameraNameLength[i]);
	    	snvra[i] = DataConversion.UTF8ByteToString(TcpProcessAcceptedData.NvrCameraIp[i],TcpProcessAcceptedData.NvrCameraIpLength[i]);
	    }
	    IpCameraName = sip;
	    DvrCameraName = sdvr;
	    NvrCameraName = snvr;
	    
	    IpCameraIp = sipa;
	    DvrCameraIp = sdvra;
	    NvrCameraIp = snvra;
	    max_camera = TcpProcessAcceptedData.IpCameraNumber+TcpProcessAcceptedData.DvrCameraNumber+TcpProcessAcceptedData.NvrCameraNumber;
	    // cameraInfo is allocated only when at least one camera is reported.
	    if(max_camera!=0){
	    	  cameraInfo = new String[max_camera][5];
	    }
	    
        netcamlayout=new LinearLayout(this);				
     //Layout param
       lp = new LinearLayout.LayoutParams(200,netCamWidth);
       monitor_cam = new Button[max_camera];
       
       int ipn = IpCameraName.length;
       int dvrn = DvrCameraName.length;
       int nvrn = NvrCameraName.length;
       
       try{
    	   if(IpCameraName.length!=0){
    	   	for(int i=0;i<ipn;i++){
    	   		// countIndex is a field that must be 0 on entry; it is the running row across all
    	   		// three lists and is reset after filling.
    	   		cameraInfo[countIndex][0] = IpCameraName[i];
    	   		cameraInfo[countIndex][1] = IpCameraIp[i];
    	   		cameraInfo[countIndex][2] = countIndex+"";
    	   		cameraInfo[countIndex][3] = sipadminname[i];
    	   		cameraInfo[countIndex][4] = sipadminpwd[i];
    	   		countIndex++;
        	}	
    	   }	   
    	   if(DvrCameraName.length!=0){
    		   for(int i=0;i<dvrn;i++){
    			   cameraInfo[countIndex][0] = DvrCameraName[i];
    			   cameraInfo[countIndex][1] = DvrCameraIp[i];
    			   // The post-increment stores the current row as the index and then advances
    			   // countIndex.
    			   cameraInfo[countIndex][2] = (countIndex++)+"";
           	}
    	   }
    	   if(NvrCameraName.length!=0){
      		   for(int i=0;i<nvrn;i++){
      			   cameraInfo[countIndex][0] = NvrCameraName[i];
      			   cameraInfo[countIndex][1] = NvrCameraIp[i];
      			   cameraInfo[countIndex][2] = (countIndex++)+"";
             	}
      	   }
           for(int i=0;i<cameraInfo.length;i++){
        	   Log.i("tst", "cameraInfo[][2]="+cameraInfo[i][2]);
           }
           countIndex = 0;
           netcamlayout=(LinearLayout)findViewById(R.id.netcamlayout);
           // Old buttons are removed and new ones are built only when the last broadcast result
           // was true.
           if(dataFlag){
        	   netcamlayout.removeAllViewsInLayout();
        	   // One button per camera; its id is its cameraInfo row, as onClick reads it.
        	   for(int i=0;i<max_camera;i++){
        		   monitor_cam[i]=new Button(this);
        		   monitor_cam[i].setWidth(netCamWidth);
        		   monitor_cam[i].setId(i);
        		   monitor_cam[i].setText(cameraInfo[i][0]);
        		   monitor_cam[i].setOnClickListener(this);
        		   netcamlayout.addView(monitor_cam[i]);
        	   }
           }
       }catch(Exception e){
    	   
       }
    }
    
    
    @Override
	public void onClick(View v) {
		// The view id is the cameraInfo row set in initNetCameras; the address and admin
		// credentials of that row go to EhomeActivity, and for DVR and NVR rows the credentials
		// are null.
		int id = v.getId();
		
		Intent video = new Intent();
		video.setClass(this, EhomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("src", cameraInfo[id][1]);
		bundle.putString("adminname", cameraInfo[id][3]);
		bundle.putString("adminpwd", cameraInfo[id][4]);
		System.out.println("adminname: "+cameraInfo[id][3]);
		
		video.putExtras(bundle);
		startActivity(video);

	}
    
    public void hint(String str){
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
    /**
     * Back finishes the screen; every other key returns false without being passed to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		// The background is applied to the root layout before the superclass resume runs.
		FileUtils.setBackground(ll);		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {   
			    try{
			   	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver); 
				m_pDialog.cancel();
			    }catch(Exception e){
			    	e.printStackTrace();
			    }																
		super.onDestroy();
}
	
	/**
	 * Maps security modes 0 to 5 to their label strings; any other value leaves the button's text
	 * unchanged.
	 */
	private void setCurrentMode(){
	    switch(TcpProcessAcceptedData.currentSecurityMode){
	    case 0:
	    	currentModel.setText(R.string.close_model_start);
	    	break;
	    case 1:
	    	currentModel.setText(R.string.reception_model_start);
	    	break;
	    case 2:
	    	currentModel.setText(R.string.repast_model_start);
	    	break;
	    case 3:
	    	currentModel.setText(R.string.entertainment_model_start);
	    	break;
	    case 4:
	    	currentModel.setText(R.string.sleep_model_start);
	    	break;
	    case 5:
	    	currentModel.setText(R.string.outside_model_start);
	    	break;
	    }
	}
}
