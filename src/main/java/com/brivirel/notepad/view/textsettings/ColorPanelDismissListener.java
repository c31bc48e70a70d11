/*
 * Clears the color panel's popupShown flag whenever the popup is dismissed, so the next panel
 * click opens it again.
 */
package com.brivirel.notepad.view.textsettings;

import android.widget.PopupWindow;

class ColorPanelDismissListener implements PopupWindow.OnDismissListener {

    final TextSettingsColorPanel panel;

    ColorPanelDismissListener(TextSettingsColorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDismiss() {
        panel.popupShown = false;
    }
}
