/*
 * Holds one message heading, read only through getters, with its time split into separate year,
 * month, day, hour and minute ints.
 */
package com.renriro.ness.beans;

/**
 * Heading of one community message: type 1 personal, 2 community; status 1 unread, 2 read.
 */
public class CommunityMsgInfo {
	/**
	 * A byte, so an id above 127 reads negative; mask with 0xFF to get the 0-255 value, e.g. 200
	 * reads as -56.
	 */
	private byte msgId;
	private String msgTitle;
	private byte msgType;
	private byte msgStatus;
	private int msgYear;
	private int msgMonth;
	private int msgDay;
	private int msgHour;
	private int msgMinute;

	public byte getMsgId() {
		return msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public byte getMsgType() {
		return msgType;
	}

	public byte getMsgStatus() {
		return msgStatus;
	}

	public int getMsgYear() {
		return msgYear;
	}

	public int getMsgMonth() {
		return msgMonth;
	}

	public int getMsgDay() {
		return msgDay;
	}

	public int getMsgHour() {
		return msgHour;
	}

	public int getMsgMinute() {
		return msgMinute;
	}
}
