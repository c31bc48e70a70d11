package com.brivirel.notepad.activity;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PaintDeferredSetupTask implements Runnable {
    final ActivityPaint activity;

    PaintDeferredSetupTask(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View currentFocus = this.activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if(currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager)this.activity.getSystemService("input_method");
            IBinder windowToken = currentFocus.getWindowToken();
            // 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard that was forced open stays
            // shown.
            byte flags = 2;
            inputManager.hideSoftInputFromWindow(windowToken, flags);
        }
    }
}
