/*
 * Ties app-wide behaviour to the activity lifecycle in matched pairs: orientation in onCreate, the
 * Flurry session from onStart to onStop, and in-app messages from onResume to onPause. Each start
 * sits after the super call and each end before it, so the session and the messages stay nested
 * inside the framework's own state. The static helpers let screens that do not extend this class
 * do the same.
 */
package com.brivirel.notepad.activity.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.config.InterstitialConfLoader;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device2.ScreenSize;
import com.flurry.android.FlurryAgent;

/**
 * Base of the app's screens: locks the orientation on create, runs a Flurry session from start to
 * stop and attaches the in-app messages while resumed.
 */
public class BillingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the activity exists before its requested orientation is
        // set.
        lockOrientation(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startFlurrySession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppMessages.attachMessages(this);
    }

    @Override
    protected void onPause() {
        // Detached before super.onPause, mirroring the attach after super.onResume.
        AppMessages.detachMessages(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        endFlurrySession(this);
    }

    /**
     * The application's interstitial config loader.
     */
    public InterstitialConfLoader getSettings() {
        // The cast requires the manifest's application class to be NotepadApplication; any other
        // class throws ClassCastException.
        return ((NotepadApplication) getApplication()).getInterstitialConfLoader();
    }

    /**
     * Phones (small and normal screens) stay in portrait; larger screens follow the sensor.
     */
    public static void lockOrientation(Activity activity) {
        ScreenSize screenSize = DeviceInfo.getInstance().getScreenSize();
        // For any other size no call is made, so the requested orientation stays whatever it
        // already was.
        if (screenSize == ScreenSize.SMALL || screenSize == ScreenSize.NORMAL) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void startFlurrySession(Context context) {
        // Must be paired with endFlurrySession on the same context, as onStart and onStop do here.
        FlurryAgent.onStartSession(context);
    }

    public static void endFlurrySession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
