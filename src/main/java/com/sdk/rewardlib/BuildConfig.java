package com.sdk.rewardlib;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean debug = false;
    public final static String packageName = "com.sdk.rewardlib";
    public final static String buildType = "release";
    public final static String flavor = "";
    public final static int versionCode = 120;
    public final static String versionName = "1.2.0";
}
