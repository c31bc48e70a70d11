/*
 * Toggles the color picker popup on each click. The panel's current text color is first pushed
 * into the popup so its grid marks the active color.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;

/**
 * Handles show/hide actions for color picker panel
 */
class ColorPanelClickListener implements View.OnClickListener {

    final TextSettingsColorPanel panel;

    ColorPanelClickListener(TextSettingsColorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.popup.setCurrentColor(panel.textColor);

        if (!panel.popupShown) {
            panel.showPopup();
        } else {
            panel.dismissPopup();
        }
    }
}
