/*
 * Action passed to the upgrade dialog. When the context is ActivityPaint it hides that activity's
 * header bar popups; in any other context it does nothing.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;

import com.brivirel.notepad.activity.ActivityPaint;

class ShowColorPickerRunnable implements Runnable {

    final ColorSizePanel panel;
    final Context context;

    ShowColorPickerRunnable(ColorSizePanel panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    public void run() {
        if (context instanceof ActivityPaint) {
            ((ActivityPaint) context).headerBar.hidePopups();
        }
    }
}
