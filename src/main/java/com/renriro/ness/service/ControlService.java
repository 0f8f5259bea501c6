/*
 * Starts three background services when the registration flag read through
 * FileUtils.getIniKey(Constant.REGISTER) equals "1", and otherwise stops itself at once. onDestroy
 * stops the same three services, so the lifetime of this service bounds theirs. initConfig runs
 * from onCreate before super.onCreate.
 */
package com.renriro.ness.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.FileUtils;

public class ControlService extends Service {
	
	private static final String TAG = "ControlService";
	private String serverIp;
	private String user;
	private String pwd;

	//============================ SYSTEM CALLBACK ========================================
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		Log.i(TAG, "ControlService onCreate");
		initConfig();
		super.onCreate();	
	}
	//======================================================================================
	
	//============================= NORMAL FUNC. ===========================================
	private void initConfig(){
		// Only the exact string "1" counts as registered; a null or any other value takes the
		// stopSelf branch.
		if (("1").equals(FileUtils.getIniKey(Constant.REGISTER))){
			startService(new Intent(this,TcpAcceptData.class));
			startService(new Intent(this,NotifyService.class));
			startService(new Intent(this,RingService.class));
		} else{
			// User not register, exit service;
			stopSelf();
		}
	}
    @Override
    public void onDestroy() {
    	Log.i(TAG, "ControlService onDestroy");
       	// These calls run even when initConfig never started the services; stopService on a
       	// service that is not running just returns false.
       	stopService(new Intent(this,TcpAcceptData.class));
       	stopService(new Intent(this,NotifyService.class));
       	stopService(new Intent(this,RingService.class));
    	super.onDestroy();
    }
	//======================================================================================
}
