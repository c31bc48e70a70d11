/*
 * Applies the clicked color button's color as the selected shape's fill and moves the chosen mark
 * among the fill buttons to that button.
 */
package com.brivirel.notepad.smart;

import android.view.View;

import com.brivirel.notepad.view.ColorButton;

class FillColorClickListener implements View.OnClickListener {

	@Override
    public void onClick(View v) {
        int color = ((ColorButton) v).getColor();
        if(owner.selectedView != null){
            owner.selectedView.setShapeColor(color);
            // Every other chosen fill button is unmarked and redrawn, so only one stays chosen;
            // with no selected shape neither the color nor the marks change.
            for(ColorButton button : owner.fillButtons) {
                if(button.isChosen()) {
                    button.setSelection(false);
                    button.invalidate();
                }

            }
            ((ColorButton)v).setSelection(true);
            v.invalidate();
        }
    }

    FillColorClickListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    final ImageLayer owner;
}
