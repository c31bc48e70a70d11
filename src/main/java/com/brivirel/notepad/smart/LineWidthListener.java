/*
 * Sets the selected shape's line width to 1.5 raised to the picker value, truncated; value 4 gives
 * 5.06, so 5.
 */
package com.brivirel.notepad.smart;

import com.brivirel.notepad.view.ValueChangeListener;

class LineWidthListener implements ValueChangeListener {

	
	@Override
	public void onValueChanged(int value)
    {
        owner.selectedView.setLineWidth((int) Math.pow(1.5, value));
    }

    LineWidthListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    final ImageLayer owner;
}
