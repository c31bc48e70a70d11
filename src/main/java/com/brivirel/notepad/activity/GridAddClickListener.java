/*
 * Opens the grid activity's sortOptions popup on click, passing the activity itself and null as
 * the second argument.
 */
package com.brivirel.notepad.activity;

import android.view.View;

class GridAddClickListener implements View.OnClickListener {
    final ActivityNotePadGrid activity;

    GridAddClickListener(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.sortOptions.show(this.activity, null);
    }
}
