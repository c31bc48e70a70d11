/*
 * Turns a panel button tap into a cut action: the button's tag names the action, the tool's
 * listener hears it with the panel's anchor rect, and the shared clipboard state changes.
 */
package com.brivirel.notepad.cut;

import android.graphics.Rect;
import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final CutActionPanel panel;

    ActionClickListener(CutActionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View btn) {
        final CutAction action = (CutAction) btn.getTag();
        if (action == null) return;

        Rect anchor = panel.getAnchorRect();

        panel.cutTool.notifyAction(action, anchor);

        switch (action) {
            case CUT:
            case COPY:
                CutToolView.hasClipboard = true;
                CutToolView.clipboardMode = 1;
                break;
            case PASTE:
                // Paste and cancel run 120 ms later on the tool's message queue, after the
                // listener has been told.
                panel.cutTool.postDelayed(new PasteRunnable(this), 120);
                break;
            case DELETE:
            case CANCEL:
                panel.cutTool.postDelayed(new CancelRunnable(this), 120);
                break;
        }

        panel.updateButtons();
    }
}
