/*
 * Volley error listener for the splash's interstitial config request; a failed request changes no
 * state, and the splash carries on.
 */
package com.brivirel.notepad.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SplashErrorCallback
        implements Response.ErrorListener {

    final ActivitySplash splash;

    SplashErrorCallback(ActivitySplash activity) {
        this.splash = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
