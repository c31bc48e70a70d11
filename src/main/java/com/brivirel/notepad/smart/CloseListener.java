/*
 * Clears the layer's selection when the closed item is the selected view; when nothing is selected
 * the assignment just keeps it null.
 */
package com.brivirel.notepad.smart;

import com.brivirel.notepad.view.ItemSelectListener;
import com.brivirel.notepad.view.RotatableView;

class CloseListener implements ItemSelectListener {
    final ImageLayer owner;

    CloseListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    @Override
    public void onItemSelected(RotatableView item) {
        if (item == owner.selectedView || owner.selectedView == null) {
            owner.selectedView = null;
        }
    }
}
