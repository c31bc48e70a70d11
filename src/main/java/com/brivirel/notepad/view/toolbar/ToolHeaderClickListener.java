/*
 * Each click toggles the header bar's page settings popup, updates the pages selected flag and
 * re-sets the popup's dismiss listener.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

class ToolHeaderClickListener implements View.OnClickListener {

    final ToolHeaderBar toolHeaderBar;

    ToolHeaderClickListener(ToolHeaderBar toolHeaderBar) {
        this.toolHeaderBar = toolHeaderBar;
    }

    @Override
    public void onClick(View v) {
        // isShowing is read before the toggle, so the flag reflects the popup's state after
        // toggling: hidden before means selected after.
        toolHeaderBar.setPagesSelected(!toolHeaderBar.pageSettingsHelper.isShowing());
        toolHeaderBar.pageSettingsHelper.toggle();
        toolHeaderBar.pageSettingsHelper
                .setOnDismissListener(toolHeaderBar.pagesDismissListener);
    }
}
