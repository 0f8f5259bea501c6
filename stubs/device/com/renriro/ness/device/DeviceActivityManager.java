package com.renriro.ness.device;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/**
 * Part of the device stand-in: the system's activity manager, as ActivityManagerNative hands it
 * out, answers with the device's configuration (Robolectric's answers nothing); every other call
 * gets an empty answer.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class DeviceActivityManager {

	@Implementation
	protected static IActivityManager getDefault() {
		return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
				new Class<?>[] { IActivityManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("getConfiguration")) {
						return RuntimeEnvironment.getApplication().getResources().getConfiguration();
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					}
					return type.isPrimitive() && type != void.class ? (Object) 0 : null;
				});
	}
}
