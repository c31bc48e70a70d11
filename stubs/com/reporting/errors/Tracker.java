// Stand-in for the error-reporting library's Tracker: writes caught exceptions to the Android log.
package com.reporting.errors;

import android.util.Log;

public final class Tracker {
    private Tracker() {
    }

    public static void logException(Throwable throwable) {
        Log.e("ErrorTracker", "caught exception", throwable);
    }
}
