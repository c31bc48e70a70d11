// Stand-in for the Facebook SDK's app-events logger: writes the activation to the Android log, sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    /**
     * Logs only, where the SDK reports the activation.
     */
    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId + " for " + context.getPackageName());
    }
}
