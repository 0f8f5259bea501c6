/*
 * Base for a screen section built from a context and a view; subclasses must implement bind(), and
 * the attach, receiver and destroy hooks do nothing by default.
 */
package com.renriro.ness.ui;

import android.content.Context;
import android.view.View;

public abstract class SubContent {
    public Context mContext;
    public View mView;

    public SubContent(Context context, View view) {
        mContext = context;
        mView = view;
    }

    public void onAttachedToWindow() {
    }

    public abstract void bind();

    public void registerReceiver() {
    }

    public void unregisterReceiver() {
    }

    public void onDestroy(){

    }
}
