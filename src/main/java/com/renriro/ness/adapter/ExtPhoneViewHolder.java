package com.renriro.ness.adapter;

import android.widget.TextView;

/**
 * Child views of one extension-phone grid item: DViewHolder's icon and name, plus the number.
 */
class ExtPhoneViewHolder extends DViewHolder {
    TextView mTextNumber;
}
