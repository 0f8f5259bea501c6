/*
 * Blocks the calling thread until the device has an IP address and restarts the dhcpcd service
 * when one does not appear. checkDHCP polls RegisterActivity.getLocalIpAddress once a second;
 * after 20 empty polls it stops and restarts dhcpcd through the init control properties, then
 * keeps polling. State reads go through the init.svc.dhcpcd system property.
 */
package com.renriro.ness.utils;

import android.os.SystemProperties;

import com.renriro.ness.RegisterActivity;

public class DhcpReConnect {
	private static int connectFailCount = 0;
	
	private static void getDHCPState() {
		String mount_rt = SystemProperties.get("init.svc.dhcpcd", "");
		System.out.println("*******************DHCP:DHCP state:--------------> " + mount_rt);
	}
	
	/**
	 * A null or empty address string both count as no address.
	 */
	private static boolean checkIP() {
		String strIP = RegisterActivity.getLocalIpAddress();
		if (strIP != null && strIP.length() > 0) {
			System.out.println("***********DHCP:IP = -------->" + strIP);
			return true;
		} else {
			System.out.println("***********DHCP:IP = --------->" + strIP);
			return false;
		}
	}
	
	
	
	/**
	 * Never returns until an address appears; an interrupted sleep is only logged and the loop
	 * carries on.
	 */
	public static void checkDHCP() {
		System.out.println("***********DHCP:begin checkDHCP...");
		while (true) {
			// check DHCP
			if (checkIP()) {
				connectFailCount = 0;
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The counter is static and is reset when an address appears, so each call
				// restarts dhcpcd after 20 failed polls.
				connectFailCount++;
				if (connectFailCount == 20) {
					System.out.println("**********************DHCP:restart dhcpcd");
					stopDHCPCD();
					runDHCPCD();
					
					connectFailCount = 0;
				}

			}
		}

		// getState
		getDHCPState();
	}
	
	public static boolean stopDHCPCD() {
		SystemProperties.set("ctl.stop", "dhcpcd");
		return false;
	}
	
	/**
	 * Reports true when the service state reads "stopped" or "running" straight after the start
	 * request; any other state, including the empty default, waits one second and returns false.
	 */
	public static boolean runDHCPCD() {
		boolean ret = true ;
		SystemProperties.set("ctl.start","dhcpcd");
		String mount_rt = SystemProperties.get("init.svc.dhcpcd", "");
		System.out.println("dhcpcd result: "+ mount_rt);
		if(mount_rt!=null && mount_rt.equals("stopped")){
			System.out.println("runDHCP success!");
		}else if(mount_rt!=null && mount_rt.equals("running")){
			System.out.println("runDHCP success!");
		}else{
			for(int i = 0; i < 1; i++){
				try{
					Thread.sleep(1000);
					ret = false;
					break;
				}catch(Exception e){
					System.out.println("runDHCP fail!");
					ret = false;
				}
			}
		}
		
		return ret;
	}
	

}
