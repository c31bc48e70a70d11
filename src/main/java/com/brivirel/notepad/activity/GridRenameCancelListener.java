/*
 * Cancel button of the rename dialog: hides the soft keyboard tied to the name field, then cancels
 * the dialog.
 */
package com.brivirel.notepad.activity;

import android.content.DialogInterface;
import android.widget.EditText;

class GridRenameCancelListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;
    final EditText nameInput;

    GridRenameCancelListener(ActivityNotePadGrid activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityNotePadGrid.hideKeyboard(this.activity, this.nameInput);
        // cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
