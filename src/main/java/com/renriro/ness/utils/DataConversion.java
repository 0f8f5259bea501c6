package com.renriro.ness.utils;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between the control box's byte fields and Java values.
 */
public class DataConversion {

	/**
	 * Decodes the first length bytes as UTF-8. A length of 0 decodes up to the first 0x00 byte or
	 * the end of the array; a null array gives "".
	 */
	public static String UTF8ByteToString(byte[] data, int length) {
		if (data == null) {
			return "";
		}
		int end = length < 0 ? length & 0xFF : length;
		if (end == 0 || end > data.length) {
			end = 0;
			while (end < data.length && data[end] != 0) {
				end++;
			}
		}
		return new String(data, 0, end, StandardCharsets.UTF_8);
	}

	public static byte[] StringToUTF8Byte(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Display form of a call number: an "S" prefix marks the guard station and is shown as is;
	 * only surrounding blanks are dropped.
	 */
	public static String str2phoneNum(String number) {
		return number == null ? "" : number.trim();
	}

	/**
	 * Reads the first four bytes as a big-endian int.
	 */
	public static int hBytesToInt(byte[] b) {
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8)
				| (b[3] & 0xFF);
	}
}
