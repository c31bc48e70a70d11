/*
 * Callback interface that receives the loaded ad's view for display.
 */
package com.brivirel.notepad.xternal;

import android.view.View;

/**
 * Receives the ad view to show once an ad has loaded.
 */
public interface AdAdapterCallback {

    void updateAdView(View adView);
}
