// Stand-in for the crash reporter (Crashlytics 1.x, shortened to com.b.a.d): writes its reports to the Android log.
package com.b.a;

import android.content.Context;
import android.util.Log;

public final class d {
    private static final String TAG = "CrashReport";

    private d() {
    }

    /** Start. */
    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    /** Logs a caught exception. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "caught exception", throwable);
    }

    /** Logs a message. */
    public static void log(String message) {
        Log.w(TAG, message);
    }
}
