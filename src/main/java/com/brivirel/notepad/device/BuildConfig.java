package com.brivirel.notepad.device;

import android.net.Uri;

import com.brivirel.notepad.preferences.AppPreferences;

public final class BuildConfig {
    public static final boolean isDebug = "release".equals("debug");

    public static final boolean isFree = "amazonPaid".endsWith("Free");

    public static Vendor store;
    public static boolean showAds;
    public static boolean unusedFlag;
    public static boolean showIntro;

    public static final Uri contentUri;

    static {
        if ("amazonPaid".startsWith("amazon")) {
            store = Vendor.AMAZON;
        } else if ("amazonPaid".startsWith("google")) {
            store = Vendor.GOOGLE;
        } else if ("amazonPaid".startsWith("samsung")) {
            store = Vendor.SAMSUNG;
        } else {
            store = Vendor.AMAZON;
        }
        showAds = AppPreferences.getInstance().isGpFreePurchased();
        unusedFlag = false;
        if (!unusedFlag) {
            showIntro = AppPreferences.getInstance().isTurboUnlockChecked();
        }
        contentUri = Uri.parse("content://com.brivirel.notepad.free.provider.notesprovider");
    }
}
