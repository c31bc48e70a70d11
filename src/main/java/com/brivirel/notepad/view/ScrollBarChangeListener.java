/*
 * Turns user drags of the vertical seek bar into vertical scrolling of the container, reading
 * progress as pixels scrolled below the content's top.
 */
package com.brivirel.notepad.view;

import android.widget.SeekBar;

class ScrollBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final ScrollContainerLayout layout;

    ScrollBarChangeListener(ScrollContainerLayout l) {
        layout = l;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes, such as those from updateScrollBar, are ignored.
        if (layout.verticalEnabled && fromUser) {
            layout.updateRects();
            float currentScroll = layout.viewportRect.top - layout.contentRect.top;
            // For example, current scroll 300 and progress 500 raise scrollY by 200.
            layout.scrollY -= (currentScroll - progress);
            layout.applyTransform();
        }
    }

}
