package com.brivirel.notepad.view.textsettings;

import android.view.View;

/**
 * Filter that flips visibility of panels - when one of the panels
 * pops up other panels become invisible.
 */
class PanelVisibilityFilter implements ViewFilter {
    final TextSettingsPanelMain panel;

    PanelVisibilityFilter(TextSettingsPanelMain panel) {
        this.panel = panel;
    }

    @Override
    public boolean accept(View v) {
        // The color panel is hidden while the font popup is open, and vice versa. All other views
        // are always accepted.
        if (v == panel.colorPanel) {
            return !panel.fontPanel.isPopupShown();
        }
        if (v == panel.fontPanel) {
            return !panel.colorPanel.isPopupShown();
        }
        return true;
    }
}
