/*
 * Applies the clicked color button's color to the selected shape's outline and moves the chosen
 * mark among the line buttons to that button.
 */
package com.brivirel.notepad.smart;

import android.view.View;

import com.brivirel.notepad.view.ColorButton;

class LineColorClickListener implements View.OnClickListener {

	@Override
    public void onClick(View v) {
        int color = ((ColorButton) v).getColor();
        if(owner.selectedView != null){
            owner.selectedView.setLineColor(color);
            // Only one line button stays chosen; with no selected shape neither the color nor the
            // marks change.
            for(ColorButton button : owner.lineButtons) {
                if(button.isChosen()) {
                    button.setSelection(false);
                    button.invalidate();
                }

            }
            ((ColorButton)v).setSelection(true);
            v.invalidate();
        }
    }

    LineColorClickListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    final ImageLayer owner;
}
