package com.cn.solmevik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
