/*
 * Dialog button handler for the notepad grid that dismisses the dialog it is attached to, whatever
 * button index arrives.
 */
package com.brivirel.notepad.activity;

import android.content.DialogInterface;

class GridCloseClickListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;

    GridCloseClickListener(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
