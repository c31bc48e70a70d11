/*
 * Sets the font panel's popupShown flag to false on each dismissal, so the next panel click opens
 * the popup again.
 */
package com.brivirel.notepad.view.textsettings;

import android.widget.PopupWindow;

/**
 * Resets font picker popup state on dismiss
 */
class FontPanelDismissListener implements PopupWindow.OnDismissListener {

    final TextSettingsFontPanel panel;

    FontPanelDismissListener(TextSettingsFontPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDismiss() {
        panel.popupShown = false;
    }
}
