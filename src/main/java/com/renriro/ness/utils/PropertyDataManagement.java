package com.renriro.ness.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads and saves settings in the property files system.cfg and<br>
 * ringSetting.cfg. The system.cfg file saves system password, security<br>
 * password and system version.
 */
public class PropertyDataManagement {
	private String systemPassword = null;
	private String securityPassword = null;
	private String systemVersion = null; //system version
	/**
	 * Size of the ring cache; only indices 0 to 8 are mapped to keys, the other slots stay null.
	 */
	private static final int MAX_CUSTOMIZE_RING = 32;
	/**
	 * Ring type codes, used both as switch labels and as the index into ringSettings.
	 */
	private static final int RING_DOOR_ALARM = 0;
	private static final int RING_FIRE_ALARM = 1;
	private static final int RING_WINDOW_ALARM = 2;
	private static final int RING_ICM_CALL = 3;
	private static final int RING_TRUNK_CALL = 4;
	private static final int RING_ODP_CALL = 5;
	private static final int RING_USER_CUSTOM_ONE = 6;
	private static final int RING_USER_CUSTOM_TWO = 7;
	private static final int RING_USER_CUSTOM_THREE = 8;
	private String[] ringSettings = new String[MAX_CUSTOMIZE_RING];

	public PropertyDataManagement() {

	}

	/**
	 * Get security password from loaded system.cfg file.
	 * 
	 * @return null if system.cfg file is not exist; value of security password
	 *         if system.cfg file exist.
	 */
	public String loadSecurityPassword() {
		Properties pro = new Properties();
		try {
			// Each load rereads system.cfg from the working directory, so values saved since the
			// last call are seen. Properties keeps the last occurrence of a key, so the most
			// recently appended save wins.
			FileInputStream in = new FileInputStream("system.cfg");
			pro.load(in);
			in.close();

		} catch (FileNotFoundException e) {
			System.out.println("Can not find system.cfg file.");
			return null;
		} catch (IOException e) {
			System.out.println("Read system.cfg file IO error.");
			return null;
		}
		// The field only holds the last value read; it is not consulted before rereading.
		securityPassword = pro.getProperty(Constant.SECURITYPASSWORD);

		return securityPassword;
	}

	/**
	 * Get system password from loaded system.cfg file.
	 * 
	 * @return null if system.cfg file is not exist; value of system password if
	 *         system.cfg file exist.
	 */
	public String loadSystemPassword() {
		Properties pro = new Properties();
		try {
			FileInputStream in = new FileInputStream("system.cfg");
			pro.load(in);
			in.close();

		} catch (FileNotFoundException e) {
			System.out.println("Can not find system.cfg file.");
			return null;
		} catch (IOException e) {
			System.out.println("Read system.cfg file IO error.");
			return null;
		}
		systemPassword = pro.getProperty("systempassword");

		return systemPassword;
	}

	/**
	 * Get system version from loaded system.cfg file.
	 * 
	 * @return null if system.cfg file is not exist; value of system version number if
	 *         system.cfg file exist.
	 */
	public String loadSystemVersion() {
		Properties pro = new Properties();
		try {
			FileInputStream in = new FileInputStream("system.cfg");
			pro.load(in);
			in.close();

		} catch (FileNotFoundException e) {
			System.out.println("Can not find system.cfg file.");
			return null;
		} catch (IOException e) {
			System.out.println("Read system.cfg file IO error.");
			return null;
		}
		systemVersion = pro.getProperty("systemVersion");

		return systemVersion;
	}
	
	/**
	 * Save modified value of security password into system.cfg file
	 * 
	 * @param newSecurityPassword
	 *            String value of modified security password
	 * @return true if write file success;false if didn't find system.cfg
	 *         file&write IO error.
	 */
	public boolean saveSecurityPassword(String newSecurityPassword) {
		Properties pro = new Properties();
		pro.put(Constant.SECURITYPASSWORD, newSecurityPassword);

		try {
			// Append mode: only this one key plus the header lines from store() is added, so the
			// other keys already in the file are kept. FileNotFoundException here means the file
			// could not be opened or created, not only that it was absent.
			FileOutputStream out = new FileOutputStream("system.cfg", true);
			pro.store(out, "");
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("Can not find system.cfg file.");
			return false;
		} catch (IOException e) {
			System.out.println("Write system.cfg file IO error.");
			return false;
		}

		return true;
	}

	/**
	 * Save modified value of system password into system.cfg file
	 * 
	 * @param newSystemPassword
	 *            String value of modified system password
	 * @return true if write file success;false if didn't find system.cfg
	 *         file&write IO error.
	 */
	public boolean saveSystemPassword(String newSystemPassword) {
		Properties pro = new Properties();
		pro.put("systempassword", newSystemPassword);

		try {
			// Appends like saveSecurityPassword, leaving the other keys in place.
			FileOutputStream out = new FileOutputStream("system.cfg", true);
			pro.store(out, "");
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("Can not find system.cfg file.");
			return false;
		} catch (IOException e) {
			System.out.println("Write system.cfg file IO error.");
			return false;
		}

		return true;
	}

	/**
	 * Save modified value of system version number into system.cfg file
	 * 
	 * @param newSystemVersion
	 *            String value of modified system version
	 * @return true if write file success;false if didn't find system.cfg
	 *         file&write IO error.
	 */
	public boolean saveSystemVersion(String newSystemVersion) {
		Properties pro = new Properties();
		// same key as read by loadSystemVersion
		pro.put("systemVersion", newSystemVersion);

		try {
			// Appends like saveSecurityPassword, leaving the other keys in place.
			FileOutputStream out = new FileOutputStream("system.cfg", true);
			pro.store(out, "");
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("Can not find system.cfg file.");
			return false;
		} catch (IOException e) {
			System.out.println("Write system.cfg file IO error.");
			return false;
		}

		return true;
	}

	/**
	 * Returns the value for ring type iType (0 to 8) and caches it in ringSettings[iType]. Any
	 * other type returns null, but only after the file has been read.
	 */
	public String loadRingSettings(int iType) {
		Properties pro = new Properties();
		try {
			FileInputStream in = new FileInputStream("ringSetting.cfg");
			pro.load(in);
			in.close();

		} catch (FileNotFoundException e) {
			System.out.println("Can not find ringSetting.cfg file.");
			return null;
		} catch (IOException e) {
			System.out.println("Read ringSetting.cfg file IO error.");
			return null;
		}
		switch (iType) {
		case RING_DOOR_ALARM:
			ringSettings[RING_DOOR_ALARM] = pro.getProperty("dooralarmring");
			break;
		case RING_FIRE_ALARM:
			ringSettings[RING_FIRE_ALARM] = pro.getProperty("firealarmring");
			break;
		case RING_WINDOW_ALARM:
			ringSettings[RING_WINDOW_ALARM] = pro.getProperty("windowalarmring");
			break;
		case RING_ICM_CALL:
			ringSettings[RING_ICM_CALL] = pro.getProperty("icmcallring");
			break;
		case RING_TRUNK_CALL:
			ringSettings[RING_TRUNK_CALL] = pro.getProperty("trunkcallring");
			break;
		case RING_ODP_CALL:
			ringSettings[RING_ODP_CALL] = pro.getProperty("odpcallring");
			break;
		case RING_USER_CUSTOM_ONE:
			ringSettings[RING_USER_CUSTOM_ONE] = pro.getProperty("usercustomonering");
			break;
		case RING_USER_CUSTOM_TWO:
			ringSettings[RING_USER_CUSTOM_TWO] = pro.getProperty("usercustomtworing");
			break;
		case RING_USER_CUSTOM_THREE:
			ringSettings[RING_USER_CUSTOM_THREE] = pro.getProperty("usercustomthreering");
			break;
		default:
			System.out.println("Unknown load ring type.");
			return null;
		}

		// Reached only for a mapped type, so iType is a valid index here.
		return ringSettings[iType];
	}
	/**
	 * Unknown types return false before the file is opened, so nothing is written.
	 */
	public boolean saveRingSettings(int iType, String newRingSetting) {
		Properties pro = new Properties();
		switch (iType) {
		case RING_DOOR_ALARM:
			pro.put("dooralarmring", newRingSetting);
			break;
		case RING_FIRE_ALARM:
			pro.put("firealarmring", newRingSetting);
			break;
		case RING_WINDOW_ALARM:
			pro.put("windowalarmring", newRingSetting);
			break;
		case RING_ICM_CALL:
			pro.put("icmcallring", newRingSetting);
			break;
		case RING_TRUNK_CALL:
			pro.put("trunkcallring", newRingSetting);
			break;
		case RING_ODP_CALL:
			pro.put("odpcallring", newRingSetting);
			break;
		case RING_USER_CUSTOM_ONE:
			pro.put("usercustomonering", newRingSetting);
			break;
		case RING_USER_CUSTOM_TWO:
			pro.put("usercustomtworing", newRingSetting);
			break;
		case RING_USER_CUSTOM_THREE:
			pro.put("usercustomthreering", newRingSetting);
			break;
		default:
			System.out.println("Unknown save ring type.");
			return false;
		}

		try {
			// Appends the single ring key, as the system.cfg saves do; the newest entry is the one
			// read back.
			FileOutputStream out = new FileOutputStream("ringSetting.cfg", true);
			pro.store(out, "");
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("Can not find ringSetting.cfg file.");
			return false;
		} catch (IOException e) {
			System.out.println("Write ringSetting.cfg file IO error.");
			return false;
		}

		return true;
	}
}
// ~ End of file PropertyDataManagement.java
