/*
 * Clear-button handler of the compact panel: it restores the tool type saved before the last tool
 * tap, then requests a custom color.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.view.View;

class PanelApplyClickListener implements android.view.View.OnClickListener {

    final CompactColorSizePanel panel;

    PanelApplyClickListener(CompactColorSizePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.restorePendingToolType();
        panel.requestCustomColor();
    }
}
