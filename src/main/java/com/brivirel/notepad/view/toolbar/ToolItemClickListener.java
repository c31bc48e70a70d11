/*
 * Handles taps on strip items. When the preset flag is true or the build shows ads, it highlights
 * the item at once and scrolls it toward the center 100 ms later. Otherwise it opens the upgrade
 * dialog instead.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

import com.brivirel.notepad.device.BuildConfig;

class ToolItemClickListener implements View.OnClickListener {

    final ColorSizePanel panel;
    final boolean locked;

    ToolItemClickListener(ColorSizePanel panel, boolean locked) {
        this.panel = panel;
        this.locked = locked;
    }

    public void onClick(View v) {
        if (locked || BuildConfig.showAds) {
            panel.scrollToViewDelayed(v, 100);
            panel.highlight(v);
        } else {
            panel.showColorPicker();

        }
    }
}
