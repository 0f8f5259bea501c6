/*
 * Static helpers for the app's settings store and a few file tasks. Settings live in a Properties
 * object loaded lazily from Constant.DATAFILE in private storage through the static context, which
 * must be set first. Missing settings files are rebuilt with defaults, and every setIniKey
 * rewrites the whole file. Other methods list ring files on external storage, copy files, read a
 * device-type marker, load and cache the main-page wallpaper, and read photo-buffer tuning values
 * from a properties file.
 */
package com.renriro.ness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renriro.ness.R;
import com.renriro.ness.RegisterActivity;
import com.renriro.ness.ui.RingSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileUtils {
	/**
	 * Without this, load and setIniKey only log an error, so no settings are read or saved.
	 */
	public static Context context = null;
	/**
	 * Null means not yet loaded or the last load hit a read error; either case triggers a fresh
	 * load on the next access.
	 */
	private static Properties ini = null;
	
	private static FileUtils fileUtils;
	
	/**
	 * Decoded wallpaper cached by setBackground and reused until recycleDrawable clears it.
	 */
	public static Bitmap mainpageBackground = null;
	
	/**
	 * Defaults that updatePhotoBufferParameter overwrites from a file.
	 */
	public static int photoBufferLowLimit = 3;
	public static int photoBufferHighLimit = 7;
	public static int baseIntervalTime = 200;
	public static int timeIncreaseBand = 150;
	public static int timeDecreaseBand = 20;
	public static int timeUpperBound = 950;
	public static int timeLowerBound = 50;
	
	private FileUtils() {
	}
	
	/**
	 * Lazily creates one instance, though all the useful members are static.
	 */
	public static FileUtils getInstance() {
		if (fileUtils == null) {
			fileUtils = new FileUtils();
		}

		return fileUtils;
	}
	
	/**
	 * Returns null when external storage is not mounted or the path is not a directory; in the
	 * second case it creates the directory, so a later call gets a list, possibly empty.
	 */
	public static String[] getRingList(String pack) {
		boolean status = FileUtils.getSDcardStatus();
		String[] list = null;

		if (status) {
			File fp = new File(pack);
			if (fp.isDirectory()) {
				list = fp.list(); // 遍歷文件夾下的文件
			} else {
				fp.mkdir();
			}
		}

		return list;
	}

	public static boolean getSDcardStatus() {
		boolean fSDcard;

		String tempString = Environment.getExternalStorageState();
		if (tempString.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			fSDcard = true;
		} else {
			System.out.println("sdcard is not ready   " + tempString);
			fSDcard = false;
		}

		return fSDcard;
	}
	
	/**
	 * Returns "" for a missing key, and also when the file could not be read, so "" cannot tell an
	 * unset key from an empty value.
	 */
	public static String getIniKey(String key) {
		if (ini == null) {
			load();
		}
		if (ini == null) {
			return "";
		}
		if (!ini.containsKey(key)) {
			return "";
		}
		return (String) (ini.get(key)).toString();
	}
	
	/**
	 * The new value always lands in memory, but reaches the file only when context is set;
	 * otherwise it is lost on the next load.
	 */
	public static void setIniKey(String key, String keyValue) {
		if (ini == null) {
			load();
		}
		if (ini != null) {
			ini.put(key, keyValue);
			try {
				if (context != null) {
					try (FileOutputStream f = context.openFileOutput(
							Constant.DATAFILE, Context.MODE_PRIVATE)) {
						ini.store(f, null);
					}
				} else {
					System.err.println("fileUtils setIniKey() error:context is null");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With a null context, ini stays an empty Properties rather than null, so later reads return
	 * "" and no reload is tried.
	 */
	public static void load() {
		ini = new Properties();
		try {
			if (context != null) {
			try (FileInputStream in = context.openFileInput(Constant.DATAFILE)) {
				ini.load(in);
			}
			} else {
				System.err.println("fileUtils load() error:context is null");
			}
		} catch (FileNotFoundException e1) {
			// A missing file is the first-run case, so defaults are written at once.
			reset2default();
			e1.printStackTrace();
		} catch (IOException e) {
			// Any other read failure drops ini so the next getIniKey or setIniKey retries.
			ini = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Because ini is non-null at this point, the setIniKey calls below skip load and cannot
	 * recurse back into this method.
	 */
	public static void reset2default() {
		if (ini == null) {
			ini = new Properties();
		}
		ini.put(Constant.REGISTER, "0");
		ini.put("checkOpenDoor", "");
		ini.put("tempnum", "");
		ini.put("temppassword", "");
		ini.put("newguest", "");
		ini.put(Constant.PHONENUM, "");
		ini.put(Constant.REGISTERPASSWORD, "");
		ini.put(Constant.KEY_INTERNET, "");
		ini.put(Constant.KEY_INTRANET, "");
		ini.put(Constant.CURRENT_IP, "");
		ini.put(Constant.BACKGROUNDKEY, "");
		setIniKey(RingSetting.RING1, "");
		setIniKey("DND", "false");
		// The DND setting is also pushed to the call configuration so it matches the stored
		// "false".
		RegisterActivity.initCallConfigDND(false);

		try {
			if (context != null) {
				try (FileOutputStream f = context.openFileOutput(Constant.DATAFILE,
						Context.MODE_PRIVATE)) {
					ini.store(f, null);
				}
			} else {
				System.err.println("fileUtils reset2default() error:context is null");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the marker file at Constant.FILEPATH exists; its contents are ignored.
	 */
	public static boolean isMobile() {
		return new File(Constant.FILEPATH).exists();
	}
	
	/**
	 * Never overwrites: it returns quietly when the destination already exists or the source is
	 * missing.
	 */
	public static void copyFile(String fromPath, String toPath) {
		File sFile = new File(fromPath);
		if (!sFile.exists()) {
			System.out.println(fromPath + " not found");
			return;
		}

		File oFile = new File(toPath);
		if (oFile.exists()) {
			return;
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(sFile);
			fos = new FileOutputStream(oFile);
			// The whole file is read into one buffer sized from the source length.
			byte[] bb = new byte[(int) sFile.length()];
			fis.read(bb);
			fos.write(bb);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps a first line of exactly "1", "2" or "3" to that number; a missing file, an empty file,
	 * any other text or a read error all give 0.
	 */
	public static byte getDeviceType() {
		File f = new File(Constant.FILEPATH);
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(
						new FileReader(f));
				String line = reader.readLine();
				reader.close();
				if ("1".equals(line)) {
					return 1;
				} else if ("2".equals(line)) {
					return 2;
				} else if ("3".equals(line)) {
					return 3;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}
	
	/**
	 * release bitmap to get more heap memory
	 */
	public static void recycleDrawable() {
			mainpageBackground = null;
	}
	
	/**
	 * An empty wallpaper key selects the built-in background; otherwise the picture is decoded
	 * once from its content URI and then reused from mainpageBackground.
	 */
	public static void setBackground(RelativeLayout rl) {
		String uriString = FileUtils.getIniKey(Constant.BACKGROUNDKEY);
		try {
			if (!"".equalsIgnoreCase(uriString)) {
				if (FileUtils.mainpageBackground == null) {
					InputStream filein = Constant.ehomeContext
							.getContentResolver().openInputStream(
									Uri.parse(uriString));
					try {
						FileUtils.mainpageBackground = BitmapFactory.decodeStream(filein);
					} finally {
						filein.close();
					}
				}
				Drawable drawable = new BitmapDrawable(FileUtils.mainpageBackground);
				rl.setBackgroundDrawable(drawable);
			} else {
				rl.setBackgroundResource(R.drawable.bg_fancy_600);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Clearing the saved key means the next call goes straight to the default instead of
			// failing to decode again.
			FileUtils.setIniKey(Constant.BACKGROUNDKEY, "");
			Toast.makeText(
					Constant.ehomeContext,
					Constant.ehomeContext.getString(R.string.toast_show_fail),
					Toast.LENGTH_SHORT).show();
			rl.setBackgroundResource(R.drawable.bg_fancy_600);
		} catch (Exception e) {
			e.printStackTrace();
			// A saved picture that cannot be opened leaves the default background.
			rl.setBackgroundResource(R.drawable.bg_fancy_600);
		}
	}
	
	/**
	 * Each key present overrides its field. A value that is not a number throws, and that is
	 * caught below, so keys read earlier keep their new values and later ones keep the old. For
	 * example, with timeIncreaseBand=abc, photoBufferLowLimit and baseIntervalTime update and the
	 * other five stay unchanged.
	 */
	public static void updatePhotoBufferParameter(String filepath) {
		File f = new File(filepath);
		if (f.exists()) {
			try {
				Properties photoBufferIni = new Properties();
				FileInputStream in = new FileInputStream(f);
				photoBufferIni.load(in);
				in.close();
				if (photoBufferIni != null) {
					if (photoBufferIni.containsKey("photoBufferLowLimit")) {
						photoBufferLowLimit = Integer.valueOf((String)photoBufferIni.get("photoBufferLowLimit"));
					}
					
					if (photoBufferIni.containsKey("baseIntervalTime")) {
						baseIntervalTime = Integer.valueOf((String)photoBufferIni.get("baseIntervalTime"));
					}
					
					if (photoBufferIni.containsKey("timeIncreaseBand")) {
						timeIncreaseBand = Integer.valueOf((String)photoBufferIni.get("timeIncreaseBand"));
					}
					
					if (photoBufferIni.containsKey("timeDecreaseBand")) {
						timeDecreaseBand = Integer.valueOf((String)photoBufferIni.get("timeDecreaseBand"));
					}
					
					if (photoBufferIni.containsKey("photoBufferHighLimit")) {
						photoBufferHighLimit = Integer.valueOf((String)photoBufferIni.get("photoBufferHighLimit"));
					}
					
					if (photoBufferIni.containsKey("timeUpperBound")) {
						timeUpperBound = Integer.valueOf((String)photoBufferIni.get("timeUpperBound"));
					}
					
					if (photoBufferIni.containsKey("timeLowerBound")) {
						timeLowerBound = Integer.valueOf((String)photoBufferIni.get("timeLowerBound"));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("photoBufferLowLimit=" + photoBufferLowLimit);
		System.out.println("photoBufferHighLimit=" + photoBufferHighLimit);
		System.out.println("baseIntervalTime=" + baseIntervalTime);
		System.out.println("timeIncreaseBand=" + timeIncreaseBand);
		System.out.println("timeDecreaseBand=" + timeDecreaseBand);
		System.out.println("timeUpperBound=" + timeUpperBound);
		System.out.println("timeLowerBound=" + timeLowerBound);
	}
	
}
