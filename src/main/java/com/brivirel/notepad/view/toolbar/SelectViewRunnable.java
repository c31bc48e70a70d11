/*
 * Delayed step that re-enters the panel's scrollToView, which posts a fresh ScrollToViewRunnable.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

class SelectViewRunnable implements Runnable {

    final ColorSizePanel panel;
    final View view;

    SelectViewRunnable(ColorSizePanel panel, View view) {
        this.panel = panel;
        this.view = view;
    }

    public void run() {
        panel.scrollToView(view);
    }
}
