/*
 * Turns opacity progress into a 0–255 fill alpha for the selected shape, e.g. progress 7 gives 255
 * * 7 / 10 = 178 by integer division; ignored without a selection.
 */
package com.brivirel.notepad.smart;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class FillAlphaListener implements DiscreteSeekBar.OnProgressChangeListener {

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
    {
        if(owner.selectedView != null){
            owner.selectedView.setShapeColorAlpha(255 * value / 10);
        }
    }

    FillAlphaListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    final ImageLayer owner;
}
