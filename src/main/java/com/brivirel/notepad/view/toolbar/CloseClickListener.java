/*
 * Click handler that the panel attaches to its clear-screen button; each click calls the panel's
 * custom-color request, which notifies the panel's listener.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ColorSizePanel panel;

    CloseClickListener(ColorSizePanel panel) {
        this.panel = panel;
    }

    public void onClick(View v) {
        panel.requestCustomColor();
    }
}
