/*
 * Volley success listener for the splash's interstitial config request. A non-null config is saved
 * to AppPreferences first, and then the InterstitialAdManager singleton refreshes its rules. A
 * null response changes nothing.
 */
package com.brivirel.notepad.activity;

import com.brivirel.notepad.config.InterstitialConf;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager;
import com.android.volley.Response;

class SplashAdCallback
        implements Response.Listener<InterstitialConf> {

    final ActivitySplash splash;

    SplashAdCallback(ActivitySplash activity) {
        this.splash = activity;
    }

    @Override
    public void onResponse(InterstitialConf interstitialConf) {
        if(interstitialConf != null){
            AppPreferences.getInstance().setInterConfig(interstitialConf);
            InterstitialAdManager.single().refreshRules();
        }
    }
}
