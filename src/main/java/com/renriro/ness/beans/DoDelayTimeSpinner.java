package com.renriro.ness.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the DO delay spinner; entry i holds delay i + 1, as the box numbers them.
 */
public class DoDelayTimeSpinner {
	public static final int MAX_DELAY = 10;
	private final byte delaytimeValue;

	public DoDelayTimeSpinner(byte delaytimeValue) {
		this.delaytimeValue = delaytimeValue;
	}

	public static List<DoDelayTimeSpinner> getDoDelayTimeList() {
		List<DoDelayTimeSpinner> list = new ArrayList<DoDelayTimeSpinner>();
		for (int i = 1; i <= MAX_DELAY; i++) {
			list.add(new DoDelayTimeSpinner((byte) i));
		}
		return list;
	}

	public byte getDelaytimeValue() {
		return delaytimeValue;
	}

	@Override
	public String toString() {
		return delaytimeValue + " s";
	}
}
