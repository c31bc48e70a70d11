/*
 * Selects its RotatableView when clicked, unless that view is flagged as an image item view, which
 * stays as is.
 */
package com.brivirel.notepad.view;

import android.view.View;

class SelectClickListener implements View.OnClickListener {

    final RotatableView cutView;

    SelectClickListener(RotatableView cutView) {
        this.cutView = cutView;
    }

    @Override
    public void onClick(View v) {
        if (!cutView.imageItemView) {
            cutView.setItemSelected(true);
        }
    }
}
