/*
 * Forwards a click to the alignment panel. The clicked view is first marked as the panel's
 * selected child and only then reported as clicked.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;

public class AlignmentClickListener implements View.OnClickListener {

    final TextSettingsAlignmentBasePanel panel;

    protected AlignmentClickListener(TextSettingsAlignmentBasePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.setSelectedChild(v);
        panel.onChildClicked(v);
    }
}
