/*
 * Runnable that ActivitySplash posts with a two-second delay; it starts ActivityNotePadGrid and
 * then finishes the splash, so the splash is no longer in the back stack.
 */
package com.brivirel.notepad.activity;

import android.content.Intent;

class SplashLaunchTask
        implements Runnable {
    final ActivitySplash splash;
    SplashLaunchTask(ActivitySplash activity) {
        this.splash = activity;
    }
    @Override
    public void run() {
        Intent intent = new Intent(this.splash, ActivityNotePadGrid.class);
        this.splash.startActivity(intent);
        this.splash.finish();
    }
}
