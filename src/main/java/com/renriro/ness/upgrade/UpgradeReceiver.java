/*
 * Reacts to broadcasts whose action strings are command codes and compares the version sent by the
 * server in TcpProcessAcceptedData with the installed versionName. When an upgrade is due, it
 * posts a notification that starts the Upgrade service when tapped. Actions 20511 and 20641 only
 * ever notify, while -28659 and -28637 also report back through TcpSendData when there is no data
 * or no newer version. The upgradeStatus received with the version picks the test: 1 checks only
 * that the versions differ (or, on the reporting actions, nothing), and 2 compares major and minor
 * numbers.
 */
package com.renriro.ness.upgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.renriro.ness.R;
import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.ui.TcpSendData;
import com.renriro.ness.utils.Constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpgradeReceiver extends BroadcastReceiver {

	private Intent m_Intent;
	private PendingIntent m_PendingIntent;
	private String localVersion;
	public static boolean isStart = false;
	boolean dataFlag = false;
	private byte upgradeStatus;

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		m_Intent = new Intent(context, Upgrade.class);
		// The service Intent is wrapped once per broadcast and becomes the content intent of every
		// notification, so the download begins only when the user taps it.
		m_PendingIntent = PendingIntent.getService(context, 0, m_Intent, 0);
		
	
		PackageManager pm = context.getPackageManager();
		try {
			// If the lookup fails, localVersion stays null on a new receiver and the split calls
			// below throw.
			localVersion = pm.getPackageInfo("com.renriro.ness", 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Passive path: nothing is reported to the server here, and a null version does nothing.
		if (action.equals("20511")||action.equals("20641")) {
			upgradeStatus = TcpProcessAcceptedData.upgradeStatus;
				if (TcpProcessAcceptedData.version!=null) {
					// Status 1 counts any textual difference as new, so a local version newer than
					// the server's also notifies.
					if(TcpProcessAcceptedData.version.length()!=0&&TcpProcessAcceptedData.URL.length()!=0&&upgradeStatus==1)
					{
						String tmp = serverVersion(TcpProcessAcceptedData.version);
						// Takes the text after the first underscore and trims one letter at each
						// end; e.g. NESS_V1.2i gives V1.2i, then 1.2. Each check looks anywhere in
						// the string but always drops the first or last character.
						String self = localVersion.split("_")[1];
						if(self.contains("v")||self.contains("V"))
						{
							self = self.substring(1);
						}
						if(self.contains("i")||self.contains("I"))
						{
							self = self.substring(0,self.length()-1);
						}
					
						System.out.println("self==========================  " + self);

						if (!self.equals(tmp)) {
							Notification notify = new NotificationCompat.Builder(context)
							.setContentTitle(context.getString(R.string.upgrade))
							.setContentText(context.getString(R.string.ticker))
							.setSmallIcon(R.drawable.activate_on)
							.setContentIntent(m_PendingIntent)
							.build();
			
					        // Assigning flags replaces the built flags with auto-cancel, so a tap
					        // dismisses the notification; the fixed id 525 makes each post replace
					        // the one before.
					        notify.flags = Notification.FLAG_AUTO_CANCEL;
							Constant.mNotificationManager.notify(525, notify);
							System.out.println("-----------New Version-----upgradeCount<=1---------");
						}
					}else if(TcpProcessAcceptedData.version.length()!=0&&TcpProcessAcceptedData.URL.length()!=0&&upgradeStatus==2)
					{
						// oldVersion and oldVersionValue hold the server's major and minor
						// numbers, and newVersion and newVersionValue hold the local ones. If the
						// server string has no dot, both stay 0 and no non-negative local version
						// passes either test below.
						int oldVersion = 0;
						int oldVersionValue = 0;
						String tmp = serverVersion(TcpProcessAcceptedData.version);
						String[] results = tmp.split("\\.");
						if(results.length>1)
						{
							oldVersion = Integer.parseInt(results[0]);
							oldVersionValue = Integer.parseInt(results[1]);
						}
						String self = localVersion.split("_")[1];
						if(self.contains("v")||self.contains("V"))
						{
							self = self.substring(1);
						}
						if(self.contains("i")||self.contains("I"))
						{
							self = self.substring(0,self.length()-1);
						}
					
						System.out.println("self==========================  " + self);
                        int newVersion = 0;
                        int newVersionValue = 0;
						String[] results1 = self.split("\\.");
						// A major part that is not all digits loses its first character; isNumeric
						// also accepts "", which parseInt then rejects.
						if(isNumeric(results1[0]))
						{
							newVersion = Integer.parseInt(results1[0]);
						}else
						{
							String newv = results1[0].substring(1);
							newVersion = Integer.parseInt(newv);
						}
						// A local version with no dot has no second part, so this index throws.
						newVersionValue = Integer.parseInt(results1[1]);
						// Notifies only when the local version is older, comparing major then
						// minor and ignoring later parts; e.g. local 1.2 against server 1.3.0 ties
						// on 1, and 2 < 3 posts the notification.
						if(newVersion<oldVersion)
						{
						
							Notification notify = new NotificationCompat.Builder(context)
							.setContentTitle(context.getString(R.string.upgrade))
							.setContentText(context.getString(R.string.ticker))
							.setSmallIcon(R.drawable.activate_on)
							.setContentIntent(m_PendingIntent)
							.build();
			
					        notify.flags = Notification.FLAG_AUTO_CANCEL;
							Constant.mNotificationManager.notify(525, notify);
							System.out.println("-----------New Version---------------");
						}else if(newVersion==oldVersion&&newVersionValue<oldVersionValue)
						{
							
							Notification notify = new NotificationCompat.Builder(context)
							.setContentTitle(context.getString(R.string.upgrade))
							.setContentText(context.getString(R.string.ticker))
							.setSmallIcon(R.drawable.activate_on)
							.setContentIntent(m_PendingIntent)
							.build();
			
					        notify.flags = Notification.FLAG_AUTO_CANCEL;
							Constant.mNotificationManager.notify(525, notify);
							System.out.println("-----------New Version---------------");
						}
						
					}
				}
			}else if(action.equals("-28659")||action.equals("-28637"))
			{
				// Reporting path: a null version reports (1, 1), and every other outcome except a
				// posted notification sends a report too.
				upgradeStatus = TcpProcessAcceptedData.upgradeStatus;
				if (TcpProcessAcceptedData.version==null) {
					TcpSendData.sendUpgradeStateReportCmd((byte)1, (byte)1);
				} else {
					// Status 1 here posts the notification without comparing the two versions.
					if(TcpProcessAcceptedData.version.length()!=0&&TcpProcessAcceptedData.URL.length()!=0&&upgradeStatus==1)
					{
						String tmp = serverVersion(TcpProcessAcceptedData.version);
						String self = localVersion.split("_")[1];
						if(self.contains("v")||self.contains("V"))
						{
							self = self.substring(1);
						}
						if(self.contains("i")||self.contains("I"))
						{
							self = self.substring(0,self.length()-1);
						}
					
						System.out.println("self==========================show  " + self);
					
							
							Notification notify = new NotificationCompat.Builder(context)
							.setContentTitle(context.getString(R.string.upgrade))
							.setContentText(context.getString(R.string.ticker))
							.setSmallIcon(R.drawable.activate_on)
							.setContentIntent(m_PendingIntent)
							.build();
			
					        notify.flags = Notification.FLAG_AUTO_CANCEL;
							Constant.mNotificationManager.notify(525, notify);
							System.out.println("-----------New Version---------------");
				
					}else if(TcpProcessAcceptedData.version.length()!=0&&TcpProcessAcceptedData.URL.length()!=0&&upgradeStatus==2)
					{
						int oldVersion = 0;
						int oldVersionValue = 0;
						String tmp = serverVersion(TcpProcessAcceptedData.version);
						String[] results = tmp.split("\\.");
						if(results.length>1)
						{
							oldVersion = Integer.parseInt(results[0]);
							oldVersionValue = Integer.parseInt(results[1]);
						}
						String self = localVersion.split("_")[1];
						if(self.contains("v")||self.contains("V"))
						{
							self = self.substring(1);
						}
						if(self.contains("i")||self.contains("I"))
						{
							self = self.substring(0,self.length()-1);
						}
						System.out.println("self==========================not show  " + self);
				
                        int newVersion = 0;
                        int newVersionValue = 0;
						String[] results1 = self.split("\\.");
						if(isNumeric(results1[0]))
						{
							newVersion = Integer.parseInt(results1[0]);
						}else
						{
							String ans = results1[0].substring(1);
							newVersion = Integer.parseInt(ans);
						}
						newVersionValue = Integer.parseInt(results1[1]);
						if(newVersion<oldVersion)
						{
		
							Notification notify = new NotificationCompat.Builder(context)
							.setContentTitle(context.getString(R.string.upgrade))
							.setContentText(context.getString(R.string.ticker))
							.setSmallIcon(R.drawable.activate_on)
							.setContentIntent(m_PendingIntent)
							.build();
			
					        notify.flags = Notification.FLAG_AUTO_CANCEL;
							Constant.mNotificationManager.notify(525, notify);
							System.out.println("-----------New Version---------------");
						}else if(newVersion==oldVersion&&newVersionValue<oldVersionValue)
						{
						
							Notification notify = new NotificationCompat.Builder(context)
							.setContentTitle(context.getString(R.string.upgrade))
							.setContentText(context.getString(R.string.ticker))
							.setSmallIcon(R.drawable.activate_on)
							.setContentIntent(m_PendingIntent)
							.build();
			
					        notify.flags = Notification.FLAG_AUTO_CANCEL;
							Constant.mNotificationManager.notify(525, notify);
							System.out.println("-----------New Version---------------");
						}else
						{
							// The local version is equal to or newer than the server's by major
							// and minor, so (1, 4) is reported.
							TcpSendData.sendUpgradeStateReportCmd((byte)1, (byte)4);
						}
						
					}else
					{
						// An empty version or URL, or a status other than 1 or 2, reports (1, 1).
						TcpSendData.sendUpgradeStateReportCmd((byte)1, (byte)1);
					}
				}
			}
		}
	/**
	 * The server's version from the first digit of its major number on, without a "_" suffix:
	 * "NESS_12.0.1_0001" gives "12.0.1"; "" when no dot follows the first character.
	 */
	private static String serverVersion(String version) {
		int firstDot = version.indexOf(".");
		if (firstDot <= 0) {
			return "";
		}
		// Strips the trailing digits before the first dot to find where the major number starts:
		// the prefix NESS_12 becomes NESS_, whose length 5 is where the substring 12.0.1_0001
		// begins.
		String tmp = version.substring(version.substring(0, firstDot).replaceAll("[0-9]+$", "").length());
		return tmp.contains("_") ? tmp.substring(0, tmp.indexOf("_")) : tmp;
	}

	/**
	 * True when every character is a digit, and also for the empty string.
	 */
	public static boolean   isNumeric(String   str){ 
		Pattern   pattern   =   Pattern.compile("[0-9]*"); 
		Matcher   isNum   =   pattern.matcher(str);
		if(   !isNum.matches()   ){
			return   false; 
		} 
		return   true; 
		} 

	
}
