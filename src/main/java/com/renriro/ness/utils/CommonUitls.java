package com.renriro.ness.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.renriro.ness.RegisterActivity;
import com.renriro.ness.service.TcpAcceptData;

import java.net.NetworkInterface;

/**
 * Network state and the power-save setting.
 */
public class CommonUitls {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	public static final int NETWORK_OTHER = 3;

	public static boolean isNetWorkAvailable(Context context) {
		return getNetWorkType(context) != NETWORK_NONE;
	}

	/**
	 * 0 without a connected network, otherwise a distinct code for Wi-Fi, mobile data and any
	 * other transport.
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_MOBILE;
		}
		return NETWORK_OTHER;
	}

	/**
	 * The Wi-Fi network mask in dotted form, or "" when the device has no DHCP lease.
	 */
	public static String getNetWorkMask(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();
		if (dhcp == null || dhcp.netmask == 0) {
			return "";
		}
		return RegisterActivity.longToIP(dhcp.netmask);
	}

	/**
	 * The hardware address of the Wi-Fi interface as colon-separated hex, or "" when there is
	 * none.
	 */
	public static String getWifiMacAddress() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isPowerSaveOn() {
		return "true".equals(FileUtils.getIniKey(Constant.KEY_POWER_SAVE));
	}

	public static void trunOnPowerSave() {
		FileUtils.setIniKey(Constant.KEY_POWER_SAVE, "true");
		TcpAcceptData.turnOnPowerSave();
	}

	public static void trunOffPowerSave() {
		FileUtils.setIniKey(Constant.KEY_POWER_SAVE, "false");
		TcpAcceptData.turnOffPowerSave();
	}
}
