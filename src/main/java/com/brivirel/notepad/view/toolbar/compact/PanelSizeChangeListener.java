/*
 * Passes each new seek bar position straight to CompactColorSizePanel.applySize and ignores the
 * touch start and stop events.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.widget.SeekBar;

/**
 * Size seek bar of the compact panel: each position is a size index.
 */
class PanelSizeChangeListener implements SeekBar.OnSeekBarChangeListener {

    final CompactColorSizePanel panel;

    PanelSizeChangeListener(CompactColorSizePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so a position set from code is applied as well.
        panel.applySize(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
