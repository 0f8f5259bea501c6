/*
 * Plain data holder for one home-automation device: the scene code it belongs to, its type code
 * (see Constant), an id byte array, a display name and a current value string. Name and value can
 * change after construction, while the scene and id cannot.
 */
package com.renriro.ness.utils;

public class Device {
	private byte mSence;//the device in which sence

	private byte mDeviceType;//the variable that type the device

	private byte[] mDeviceId;//the device id

	private String mDeviceName;//the device name

	private String mDeviceValue;//the value of device

	public int mCurrentImage;

	private int unkownStatusImage;

	private int onStatusImage;

	private int offStatusImage;

	/*
	 * structure function
	 */
	public Device(byte sence, byte deviceType) {
		this.mSence = sence;
		this.mDeviceType = deviceType;
		setImageByType(deviceType);
	}

	/*
	 * structure function
	 */
	public Device(byte sence, byte deviceType, byte[] deviceId,
			String deviceName, String deviceValue) {
		this.mSence = sence;
		this.mDeviceType = deviceType;
		this.mDeviceId = deviceId;
		this.mDeviceName = deviceName;
		this.mDeviceValue = deviceValue;
		// This hook is currently empty, so the image fields keep their default of 0.
		setImageByType(deviceType);
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getDeviceValue() {
		return mDeviceValue;
	}

	public void setDeviceValue(String mDeviceValue) {
		this.mDeviceValue = mDeviceValue;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this device.
	 */
	public byte[] getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	private void setImageByType(byte deviceType) {
	}

	public byte getSenceId() {
		return mSence;
	}

	public void setDeviceType(byte deviceType) {
		this.mDeviceType = deviceType;
	}

	public byte getDeviceType() {
		return mDeviceType;
	}

}
