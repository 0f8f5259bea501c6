package com.renriro.ness.adapter;

import android.content.Context;

/**
 * Grid adapter of the menus: an icon and a label per item, as DemoImgAdapter draws them.
 */
public class ImgAdapter extends DemoImgAdapter {

	public ImgAdapter(Context context, int[] imgs, String[] texts) {
		super(context, imgs, texts);
	}
}
