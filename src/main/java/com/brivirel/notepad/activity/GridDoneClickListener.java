/*
 * Button handler that toggles the grid adapter's selection mode, relabels the edit button to match
 * the new mode, and redraws the grid.
 */
package com.brivirel.notepad.activity;

import android.view.View;

import com.brivirel.notepad.R;

class GridDoneClickListener implements View.OnClickListener {
    final ActivityNotePadGrid activity;

    GridDoneClickListener(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // toggleSelectionMode's result picks the label: true shows Done, false shows Edit.
        if(this.activity.adapter.toggleSelectionMode()) {
            this.activity.editButton.setText(R.string.done);
        } else {
            this.activity.editButton.setText(R.string.edit);
            // Leaving selection mode also hides the soft keyboard for whichever view currently
            // holds focus.
            ActivityNotePadGrid.hideKeyboard(this.activity, this.activity.getCurrentFocus());
        }

        // Runs in both branches so every item view redraws in the new mode.
        this.activity.adapter.notifyDataSetChanged();
    }
}
