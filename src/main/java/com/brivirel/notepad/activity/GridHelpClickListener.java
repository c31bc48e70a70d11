/*
 * Click handler that launches the help screen, ActivityHelpMore, from the notepad grid through an
 * explicit intent.
 */
package com.brivirel.notepad.activity;

import android.content.Intent;
import android.view.View;

class GridHelpClickListener implements View.OnClickListener {
    final ActivityNotePadGrid activity;

    GridHelpClickListener(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, ActivityHelpMore.class);
        this.activity.startActivity(intent);
    }
}
