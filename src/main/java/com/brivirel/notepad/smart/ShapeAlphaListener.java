/*
 * Turns progress into a fill alpha for the selected shape as 255 * value / 100 with integer
 * division, so 50 gives 127; ignored without a selection.
 */
package com.brivirel.notepad.smart;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class ShapeAlphaListener implements DiscreteSeekBar.OnProgressChangeListener {
    final ImageLayer owner;

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        if(owner.selectedView != null){
            owner.selectedView.setShapeColorAlpha(255 * value / 100);
        }
    }

    ShapeAlphaListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }
}
