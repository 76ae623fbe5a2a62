package com.galsabex.xiaoliang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
