/*
 * Toggles the font picker popup on each click, after syncing the row check marks to the panel's
 * current font. FontPanelDismissListener resets popupShown when the popup closes.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;

/**
 * Handles show/hide actions for font picker panel
 */
class FontPanelClickListener implements View.OnClickListener {

    final TextSettingsFontPanel panel;

    FontPanelClickListener(TextSettingsFontPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.fontPopup.updateSelection(panel.fontItem);

        if (!panel.popupShown) {
            panel.showPopup();
        } else {
            panel.dismissPopup();
        }
    }
}
