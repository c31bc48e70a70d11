// Stand-in for the Google Play licensing library's LicenseCheckerCallback (shortened to com.google.android.a.a.m).
package com.google.android.a.a;

public interface m {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
