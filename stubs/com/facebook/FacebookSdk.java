// Stand-in for the Facebook SDK entry point: notes the start in the Android log, sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Logs only; sets nothing up.
     */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize for " + context.getPackageName());
    }
}
