/*
 * Keeps ActivityPaint's page navigation panel in step with the soft keyboard, calling the
 * activity's own keyboard hook before changing the panel.
 */
package com.brivirel.notepad.activity;

import android.view.View;

import com.brivirel.notepad.util.KeyboardListener;

class PaintKeyboardListener implements KeyboardListener {
    final ActivityPaint activity;

    PaintKeyboardListener(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // The page navigation panel is GONE while the keyboard shows and VISIBLE once it hides.
        if(visible) {
            this.activity.onKeyboardShown();
            this.activity.pageNavigationPanel.setVisibility(View.GONE);
        } else {
            this.activity.onKeyboardHidden();
            this.activity.pageNavigationPanel.setVisibility(View.VISIBLE);
        }

    }
}
