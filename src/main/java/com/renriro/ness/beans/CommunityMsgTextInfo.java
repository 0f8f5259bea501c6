package com.renriro.ness.beans;

import android.graphics.Bitmap;

/**
 * One page of a community message: its title, text and picture.
 */
public class CommunityMsgTextInfo {
	private String pageTitle;
	private String msgText;
	private Bitmap msgImage;

	public String getPageTitle() {
		return pageTitle;
	}

	public String getMsgText() {
		return msgText;
	}

	public Bitmap getMsgImage() {
		return msgImage;
	}
}
