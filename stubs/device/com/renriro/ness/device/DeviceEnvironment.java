package com.renriro.ness.device;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Part of the device stand-in: the device's data directory, which holds the app's own folder
 * (data/com.renriro.ness) as on a device; the rest is Robolectric's storage.
 */
@Implements(Environment.class)
public class DeviceEnvironment extends ShadowEnvironment {

	@Implementation
	protected static File getDataDirectory() {
		File data = new File(System.getProperty("java.io.tmpdir"), "robolectric-device-data");
		new File(data, "data/com.renriro.ness").mkdirs();
		return data;
	}
}
