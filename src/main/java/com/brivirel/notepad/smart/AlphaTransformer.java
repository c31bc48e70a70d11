/*
 * Scales the opacity seek bar's progress by ten for display, so a progress of 7 is shown as 70.
 */
package com.brivirel.notepad.smart;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class AlphaTransformer extends DiscreteSeekBar.NumericTransformer {
    final ImageLayer owner;

    @Override
    public int transform(int progress) {
        return progress * 10;

    }

    AlphaTransformer(ImageLayer imagelayer) {
        owner = imagelayer;
    }

}
