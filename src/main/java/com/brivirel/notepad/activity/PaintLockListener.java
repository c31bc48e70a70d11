package com.brivirel.notepad.activity;

import com.brivirel.notepad.util.KeyboardListener;

class PaintLockListener implements KeyboardListener {
    final ActivityPaint activity;

    PaintLockListener(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // The page navigation panel is GONE (8) while the keyboard shows and VISIBLE (0) once it
        // hides.
        if(visible) {
            this.activity.onKeyboardShown();
            this.activity.pageNavigationPanel.setVisibility(8);
        } else {
            this.activity.onKeyboardHidden();
            this.activity.pageNavigationPanel.setVisibility(0);
        }

    }
}
