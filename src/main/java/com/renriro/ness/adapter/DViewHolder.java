/*
 * Child views of one grid cell built by DemoImgAdapter, stored as the cell's tag.
 */
package com.renriro.ness.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DViewHolder {
    TextView mTextView;
    ImageView mImageView;//icon
}
