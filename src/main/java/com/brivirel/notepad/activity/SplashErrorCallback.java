package com.brivirel.notepad.activity;

/**
 * Errors are ignored. The splash still moves on by its own two-second timer.
 */
class SplashErrorCallback
        implements com.a.b.v {

    final ActivitySplash splash;

    SplashErrorCallback(ActivitySplash activity) {
        this.splash = activity;
    }

    @Override
    public void a(com.a.b.ab error) {
    }
}
