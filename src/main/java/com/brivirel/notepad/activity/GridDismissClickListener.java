/*
 * Dialog button handler for the notepad grid that closes its dialog with dismiss, ignoring which
 * button was pressed.
 */
package com.brivirel.notepad.activity;

import android.content.DialogInterface;

class GridDismissClickListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;

    GridDismissClickListener(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
