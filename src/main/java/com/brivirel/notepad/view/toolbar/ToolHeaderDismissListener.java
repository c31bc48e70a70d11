/*
 * When the page popup is dismissed, it clears the header bar's pages selected flag.
 */
package com.brivirel.notepad.view.toolbar;

import android.widget.PopupWindow;

class ToolHeaderDismissListener implements PopupWindow.OnDismissListener {

    final ToolHeaderBar toolHeaderBar;

    ToolHeaderDismissListener(ToolHeaderBar toolHeaderBar) {
        this.toolHeaderBar = toolHeaderBar;
    }

    public void onDismiss() {
        toolHeaderBar.setPagesSelected(false);
    }
}
