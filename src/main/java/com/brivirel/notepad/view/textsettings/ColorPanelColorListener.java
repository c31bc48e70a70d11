/*
 * Applies a color picked in the popup grid to the color panel as its text color.
 */
package com.brivirel.notepad.view.textsettings;

class ColorPanelColorListener implements ColorPickListener {
    final TextSettingsColorPanel panel;

    ColorPanelColorListener(TextSettingsColorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onColorPicked(int color) {
        panel.setTextColor(color);
    }
}
