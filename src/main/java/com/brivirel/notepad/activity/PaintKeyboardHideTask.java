/*
 * Hides the soft keyboard for whichever ActivityPaint view has focus at the moment it runs, using
 * that view's window token.
 */
package com.brivirel.notepad.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PaintKeyboardHideTask implements Runnable {
    final ActivityPaint activity;

    PaintKeyboardHideTask(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it is built, so focus changes in between are followed.
        View currentFocus = this.activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if(currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was forced open shown.
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
