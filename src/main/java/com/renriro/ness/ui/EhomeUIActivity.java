/*
 * Hosts one sub-screen, chosen by the launching intent, inside a common frame with home and back
 * buttons. getIntentInfo stores the layout id and class name in EhomeApplication, and then
 * InflateSubLayout takes one of two paths. It either builds a View by reflection from the intent's
 * layout class using a (Context) constructor, or it inflates the stored layout and calls bind.
 * bind builds a SubContent from the stored class name using a (Context, View) constructor.
 * onStart, onStop and onDestroy forward receiver registration, bind and cleanup to that
 * SubContent, and a local receiver keeps the security-mode button text current.
 */
package com.renriro.ness.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renriro.ness.EhomeActivity;
import com.renriro.ness.EhomeApplication;
import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class EhomeUIActivity extends Activity {
	
	private LinearLayout mLinearLayout;
	private LayoutInflater mLayoutInflater;
	private View subView;
	private RelativeLayout relativeLayout;
	EhomeApplication app;
	private SubContent mSubContent;
	private Button btn_gohome,btn_goback;
	public static boolean getToken = false;
	/**
	 * Read in onCreate to hide the back button. DisplayExtPhone.onDestroy sets it back to true.
	 */
	public static boolean isNeedGoBack  = true;
	private Button currentModel;
	/**
	 * When false, a tap in DisplayExtPhone does not dial through the call manager.
	 */
	public static boolean isNeedMakeCall = true;
    /**
     * Called when the activity is first created.
     */
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub);
		
		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_sub_content);
		relativeLayout = (RelativeLayout)findViewById(R.id.rl_sub);
		app = (EhomeApplication)getApplication();
		
		// Must run before InflateSubLayout, which reads the layout id, class name and layoutClass
		// that it stores.
		getIntentInfo();
		InflateSubLayout();
		
		currentModel = (Button) findViewById(R.id.home_outsecurity);
		
		btn_gohome = (Button) findViewById(R.id.btn_home_gohome);
		btn_goback = (Button) findViewById(R.id.btn_goback);
		if(!isNeedGoBack){
			btn_goback.setVisibility(Button.INVISIBLE);
		}
		btn_gohome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(EhomeUIActivity.this,EhomeActivity.class));
				finish();
			}
		});
		btn_goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("EhomeUIActivity btn_goback");
				finish();
			}
		});
	}
	/**
	 * Registered in onStart for the actions "20501" and "-28670". Either one refreshes the mode
	 * button from TcpProcessAcceptedData.currentSecurityMode.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			setCurrentMode();
		}
	};
	public void InflateSubLayout(){
		try {
			// The reflective View path needs no stored layout id (-1), no stored class name and a
			// layout class in the intent. getIntentInfo only overwrites stored values that the
			// intent carries, so values left in the application by an earlier launch also count
			// here.
			if(app.getLayoutId() == -1 && app.getClassName() == null && layoutClass != null){
				Class[] parameterTypes = new Class[]{Context.class};
				Class<?> temp;
				try {
					temp = Class.forName(layoutClass);
					Constructor mConstructor = temp.getConstructor(parameterTypes);
					subView = (View)mConstructor.newInstance(this);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}else{
				// Inflated without a parent. bind then wraps the view in the SubContent named by
				// the stored class name.
				subView = mLayoutInflater.inflate(app.getLayoutId(),null);
				bind();
			}		
		
			
			mLinearLayout.removeAllViews();
			mLinearLayout.addView(subView);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("***************EhomeUIActivity=============InflateSubLayout exception.......");
			startActivity(new Intent(this, EhomeActivity.class));
			finish();
		}
	}
	
	public void getIntentInfo(){
		Intent mIntent = getIntent();
		if(mIntent.getIntExtra(Constant.LAYOUTID, -1)!=-1){
			app.setLayoutId(mIntent.getIntExtra(Constant.LAYOUTID, -1));
		}
		
		if(mIntent.getStringExtra(Constant.CLASSNAME)!=null){
			app.setClassName(mIntent.getStringExtra(Constant.CLASSNAME));
		}
		layoutClass = mIntent.getStringExtra(Constant.LAYOUTCALSS);
		System.out.println("layoutId:"+app.getLayoutId());
		System.out.println("className:"+app.getClassName());
	}
	/**
	 * Reflection failures are only logged and leave mSubContent null, in which case onStart,
	 * onStop and onDestroy skip the SubContent calls.
	 */
	public void bind(){
		Class[] parameterTypes=new Class[]{Context.class,View.class};
		Class<?> temp;
		try {
			temp = Class.forName(app.getClassName());
			Constructor mConstructor = temp.getConstructor(parameterTypes);
			mSubContent = (SubContent) mConstructor.newInstance(this,subView);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private String layoutClass;
	@Override
	protected void onStart() {
		// The SubContent registers its receivers before its bind runs. NOTIFYSTATUS is decremented
		// here and incremented in onStop, and each change is followed by the "notification show
		// action" broadcast.
		IntentFilter filter = new IntentFilter("20501");
		filter.addAction("-28670");
		boolean isdemo=RegisterActivity.isdemo;
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		if(mSubContent != null){
			mSubContent.registerReceiver();
			mSubContent.bind();
		}
		Constant.NOTIFYSTATUS--;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		FileUtils.setBackground(relativeLayout);
		EhomeApplication mApp = (EhomeApplication) getApplication();
		// If the application is marked as exiting, the activity closes as soon as it starts.
		if(mApp.isExit()){
			finish();
		}
		super.onStart();
	}
	@Override
	protected void onStop() {	
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if(mSubContent != null)
			mSubContent.unregisterReceiver();
		Constant.ACTIVITYCLASS = this.getClass();
		Constant.NOTIFYSTATUS++;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification show action"));
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(mSubContent != null)
			mSubContent.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image's URI string is saved as the background key, the cached drawable is
		// released and the background is redrawn. A null intent or URI ends in the caught
		// NullPointerException before anything is saved.
		if(resultCode==Activity.RESULT_OK){
			Uri uri;
			try {
				uri = data.getData();
				System.out.println("=================="+uri.toString().substring(5));
				FileUtils.setIniKey(Constant.BACKGROUNDKEY, uri.toString());
				FileUtils.recycleDrawable();
				FileUtils.setBackground(relativeLayout);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}			
		}
		super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	private void setCurrentMode() {
		// Maps mode values 0 to 5 to their label strings. Any other value leaves the button text
		// unchanged.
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
		default:
			break;
		}
	}
}
