/*
 * Sets up the AppMessagesManager library for the application and forwards activity resume, pause
 * and enable calls to it. showMessages picks an app key and secret pair from the build's store,
 * the free flag, the ads flag and, for paid Google builds, a preference flag. It then builds a
 * config with debug mode off and a message type chosen by screen size. The other three methods are
 * one-line pass-throughs to the manager.
 */
package com.brivirel.notepad.activity.billing;

import android.app.Activity;
import android.app.Application;

import com.brivirel.appmessages.AppMessagesConfigBuilder;
import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device2.ScreenSize;
import com.brivirel.notepad.preferences.AppPreferences;

public class AppMessages {

	public static void showMessages (Application app) {
        int messageTypeMask = 1;
        final String appKey;
        final String appSecret;
        // Every branch assigns both final locals exactly once, which the compiler needs before
        // they are read below; any store other than GOOGLE or SAMSUNG takes the default pair.
        switch (BuildConfig.store) {
            case GOOGLE:
                if (BuildConfig.isFree) {
                    if (BuildConfig.showAds) {
                        appKey = "YOUR_GOOGLE_FREE_ADS_APP_KEY";
                        appSecret = "YOUR_GOOGLE_FREE_ADS_APP_SECRET";
                    } else {
                        appKey = "YOUR_GOOGLE_FREE_APP_KEY";
                        appSecret = "YOUR_GOOGLE_FREE_APP_SECRET";
                    }
                } else {
                    // Paid Google builds switch to the alternate pair whenever this AppPreferences
                    // flag returns true.
                    if (!AppPreferences.getInstance().isAppMessagesStolen()) {
                        appKey = "YOUR_GOOGLE_PAID_APP_KEY";
                        appSecret = "YOUR_GOOGLE_PAID_APP_SECRET";
                    } else {
                        appKey = "YOUR_GOOGLE_PAID_ALT_APP_KEY";
                        appSecret = "YOUR_GOOGLE_PAID_ALT_APP_SECRET";
                    }
                }
                break;
            case SAMSUNG:
                if (BuildConfig.isFree) {
                    appKey = "YOUR_SAMSUNG_FREE_APP_KEY";
                    appSecret = "YOUR_SAMSUNG_FREE_APP_SECRET";
                } else {
                    appKey = "YOUR_SAMSUNG_PAID_APP_KEY";
                    appSecret = "YOUR_SAMSUNG_PAID_APP_SECRET";
                }
                break;
            default:
                if (BuildConfig.isFree) {
                    appKey = "YOUR_DEFAULT_FREE_APP_KEY";
                    appSecret = "YOUR_DEFAULT_FREE_APP_SECRET";
                } else {
                    appKey = "YOUR_DEFAULT_PAID_APP_KEY";
                    appSecret = "YOUR_DEFAULT_PAID_APP_SECRET";
                }
                break;
        }

        // Only a screen size equal to NORMAL counts as small, giving type messageTypeMask (1);
        // every other size, including smaller ones, gets 3.
        boolean isSmallScreen = (DeviceInfo.getInstance().getScreenSize() == ScreenSize.NORMAL);
        // screens larger than normal use message type 3
        AppMessagesManager.init(new AppMessagesConfigBuilder()
                .setAppKey(appKey)
                .setAppSecret(appSecret)
                .setDebugMode(false)
                .setMessageType(isSmallScreen ? messageTypeMask : 3)
                .build(), app);
    }


    /**
     * Passes the activity to the manager's resumed hook.
     */
    public static void attachMessages(Activity activity) {
        AppMessagesManager.onActivityResumed(activity);
    }

    /**
     * Passes the activity to the manager's paused hook.
     */
    public static void detachMessages(Activity activity) {
        AppMessagesManager.onActivityPaused(activity);
    }

    public static void enableMessages() {
        AppMessagesManager.enableMessages();
    }
}
