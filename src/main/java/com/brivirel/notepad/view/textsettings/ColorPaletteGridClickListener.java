/*
 * Turns a click on a grid cell into a selection, using the cell's view id as the colour index.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;

class ColorPaletteGridClickListener implements View.OnClickListener {
    final ColorPaletteGrid grid;

    ColorPaletteGridClickListener(ColorPaletteGrid grid){
        this.grid = grid;
    }

    @Override
    public void onClick(View v) {
        grid.setSelectedColorId(v.getId());
    }
}
