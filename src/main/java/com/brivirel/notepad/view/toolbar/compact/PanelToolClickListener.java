/*
 * Handles the compact panel's pen, marker and eraser buttons. It sets the panel's tool type from
 * the tapped id and applies it only when it differs from the type before the tap.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ToolType;

class PanelToolClickListener implements android.view.View.OnClickListener {

    final CompactColorSizePanel panel;

    PanelToolClickListener(CompactColorSizePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // Saved so a type change can be detected below and later restored by restorePendingToolType.
        panel.pendingToolType = panel.toolType;

        switch (v.getId()) {
            case R.id.tool_pen:
                panel.setToolType(ToolType.PEN);
                break;

            case R.id.tool_marker:
                panel.setToolType(ToolType.MARKER);
                break;

            case R.id.tool_eraser:
                panel.setToolType(ToolType.ERASER);
                break;

            default:
                //do nothing
        }

        // A repeat tap on the active tool does nothing more. For example, tapping pen while pen is
        // active leaves both fields at PEN. An unknown id also keeps the type and is skipped.
        if (panel.toolType != panel.pendingToolType) {
            panel.applyToolType();
            panel.updateToolButtons();
        }
    }
}
