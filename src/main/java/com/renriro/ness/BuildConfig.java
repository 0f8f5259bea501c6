package com.renriro.ness;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
