/*
 * Downloads an APK from the address held in TcpProcessAcceptedData, saves it under the app's data
 * directory and hands it to the system package installer. onCreate starts the work on a background
 * thread and calls stopSelf right away, so the download goes on after the service stops. The inner
 * authenticator answers HTTP authentication challenges with the shared name and password, but only
 * for the download host. Success and failure are both reported back over TCP through TcpSendData,
 * and a failure also shows a toast.
 */
package com.renriro.ness.upgrade;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.renriro.ness.network.TcpProcessAcceptedData;
import com.renriro.ness.ui.TcpSendData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;

public class Upgrade extends Service {

	/**
	 * Builds the platform data directory plus /data/com.renriro.ness, so with apkName the download
	 * lands at <data dir>/data/com.renriro.ness/Ehome.apk.
	 */
	private String path = Environment.getDataDirectory().toString()
			+ "/data/com.renriro.ness";
	private String apkName = "/Ehome.apk";
	private String fileName = path + apkName;
	private File file;
	private Toast toast;
	public static String ip;
	private String subUrl;
	private String url1;
	/**
	 * Counts authentication attempts that arrive without full request details; it lives on the
	 * service, so it keeps counting across every challenge of one download.
	 */
	int iConnectTryCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		toast=Toast.makeText(this,"Upgrade Failed", Toast.LENGTH_SHORT);
		update();
		// This does not cancel the download: update only starts a thread and returns, and that
		// thread keeps running after the service stops.
		this.stopSelf();
	}

	private void update() {

		new Thread() {
			public void run() {
				URL url = null;
				FileOutputStream fos = null;
				InputStream fis = null;
				HttpURLConnection conn = null;
				try {
					if(TcpProcessAcceptedData.URL.toLowerCase().startsWith("http://"))
					{
						subUrl = TcpProcessAcceptedData.URL.substring(7);
					}
					else{
						subUrl = TcpProcessAcceptedData.URL;
					}
					System.out.println("--------------------   "+subUrl);
					if(TcpProcessAcceptedData.name.length()!=0&&TcpProcessAcceptedData.password.length()!=0)
					{
						url1 = "http://"+TcpProcessAcceptedData.name+":"+TcpProcessAcceptedData.password+"@"+subUrl;
					}
					else{
						url1 = "http://"+subUrl;
					}
					// The connection is opened from TcpProcessAcceptedData.URL exactly as
					// received.
					url = new URL(TcpProcessAcceptedData.URL);
					File f = new File(fileName);
					// A file left by an earlier download is deleted before writing, and a failed
					// delete is only logged.
					if (f.exists()) {
						try{
							f.delete();
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					file = new File(fileName);
					if (url == null) {
						System.out.println("---url==null---");
						toast.show();
					
					} else {
						int offset = 0;
						byte[] buffer = new byte[1024];
						conn = (HttpURLConnection) url.openConnection();
						// Waits at most 3000 ms to connect; no read timeout is set here.
						conn.setConnectTimeout(3000);
						MyAuthenticator ma = new MyAuthenticator(TcpProcessAcceptedData.name,TcpProcessAcceptedData.password,url.getHost());
						// The authenticator is installed for the whole process and has to be in
						// place before getInputStream, which sends the request and answers any
						// authentication challenge.
						Authenticator.setDefault(ma);
						fis = conn.getInputStream();
						fos = new FileOutputStream(file);
						System.out.println("---download---");
						// Copies in 1024-byte chunks until read returns -1; offset holds the
						// number of bytes read, not a position.
						while ((offset = fis.read(buffer)) != -1) {
							fos.write(buffer, 0, offset);	
						}
						// Reports (2, 0) once the whole body is on disk, before the installer is
						// started.
						TcpSendData.sendUpgradeStateReportCmd((byte)2, (byte)0);
						String cmd = "chmod 644 "+fileName; 
						Runtime runtime = Runtime.getRuntime(); 
						// Makes the APK world-readable so the installer, which runs in another
						// process, can read it from this app's directory; exec does not wait for
						// chmod to finish.
						runtime.exec(cmd);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Uri packageAsset = Uri.fromFile(new File(fileName));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK is required because the activity is started from a service
						// context, which has no task of its own.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(packageAsset, "application/vnd.android.package-archive"); 
						startActivity(intent);
					}
				
				} catch (Exception e) {
					// Any failure along the way, such as a malformed URL or a broken transfer,
					// reports (1, 1) and shows the "Upgrade Failed" toast.
					TcpSendData.sendUpgradeStateReportCmd((byte)1, (byte)1);
					toast.show();
					e.printStackTrace();
				} finally {
					System.out
							.println("in finally release the network resource");
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Supplies the shared name and password to HTTP authentication requests, but only for the host
	 * it was built with.
	 */
	class MyAuthenticator extends Authenticator {

		private String name;
		private String passwd;
		private String host;
		private boolean authentError;

		public MyAuthenticator(String name, String passwd, String host) {
			this.name = name;
			this.passwd = passwd;
			this.host = host;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			String promptString = getRequestingPrompt();
			String hostname = getRequestingHost();
			InetAddress ipaddr = getRequestingSite();
			// The user and password are for the upgrade server alone
			if (hostname != null && !hostname.equalsIgnoreCase(host)) {
				return null;
			}

			// A null hostname passes the host check above and ends up here; each such call counts
			// one try, and the fifth returns null, which stops that authentication attempt.
			if (promptString == null || hostname == null || ipaddr == null) {
				setAuthentError(false);
				iConnectTryCount = iConnectTryCount + 1;
				System.out.println("try Authenticator: "
						+ iConnectTryCount);
				if (iConnectTryCount == 5) {
					System.out
							.println("Authenticator failure, please check username and password!");
					return null;
				}
			} else {
				// When the prompt, host and address are all present, the flag is set to true and
				// the credentials are returned without counting a try.
				setAuthentError(true);
			}

			return new PasswordAuthentication(name, passwd
					.toCharArray());
		}

		public void setAuthentError(boolean authentError) {
			this.authentError = authentError;
		}

		public boolean isAuthentError() {
			return authentError;
		}
	}
}
