/*
 * Handles a click on a font list item. It takes the Font at that position, makes it the panel's
 * font, then re-marks the popup's rows so the check follows the panel's font.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;
import android.widget.AdapterView;

class FontItemClickListener implements AdapterView.OnItemClickListener {

    final TextSettingsFontPanel panel;

    FontItemClickListener(TextSettingsFontPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Font f = (Font) panel.fontAdapter.getItem(position);
        panel.setFontItem(f);
        panel.fontPopup.updateSelection(panel.fontItem);
    }
}
