/*
 * Shows the tool's action panel later, skipping it if the tool is no longer visible by then.
 */
package com.brivirel.notepad.cut;

import android.view.View;

class ShowPanelRunnable implements Runnable {

    final CutToolView cutTool;

    ShowPanelRunnable(CutToolView cutTool) {
        this.cutTool = cutTool;
    }

    @Override
    public void run() {
        if (cutTool.getVisibility() == View.VISIBLE) {
            cutTool.actionPanel.show();
        }
    }
}
