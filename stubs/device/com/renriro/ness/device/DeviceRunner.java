package com.renriro.ness.device;

import com.renriro.ness.utils.Constant;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Part of the device stand-in: runs the app as the device runs a newly installed one. Installing
 * the app puts its call engine's files in its lib folder before the app first starts; here that is
 * the engine's gain file (stubs/callmanager/libITRI.so), at the fixed path where the app looks.
 * The app's own copy of it is made anew, as Robolectric makes the app's other data anew each run.
 */
public class DeviceRunner extends RobolectricTestRunner {

	public DeviceRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		File lib = new File(Constant.audiolibpath);
		lib.getParentFile().mkdirs();
		Files.copy(new File("stubs/callmanager/libITRI.so").toPath(), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.deleteIfExists(new File(Constant.audiofilepath).toPath());
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
