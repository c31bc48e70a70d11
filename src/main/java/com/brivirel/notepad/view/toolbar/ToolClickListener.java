/*
 * Forwards each size button click to the panel's selectItem, which selects the button and applies
 * its index.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

class ToolClickListener implements View.OnClickListener {

    final ColorSizePanel panel;

    ToolClickListener(ColorSizePanel panel) {
        this.panel = panel;
    }

    public void onClick(View v) {
        panel.selectItem(v);
    }
}
