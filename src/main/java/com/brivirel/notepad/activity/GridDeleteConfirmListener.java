/*
 * Confirm-button listener for a dialog on the notepad grid: it sends the chosen notepad, with the
 * notepad_open flag, into ActivityNotePadGrid's result handling under request code 112, through
 * the passcode screen when needed.
 */
package com.brivirel.notepad.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.brivirel.notepad.data.entity.Notepad;

import java.io.Serializable;

class GridDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;
    final Notepad notepad;

    GridDeleteConfirmListener(ActivityNotePadGrid activity, Notepad notepad) {
        this.activity = activity;
        this.notepad = notepad;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, ActivityPasscode.class);
        intent.putExtra("notepad_open", true);
        // The cast needs Notepad to implement Serializable, or it throws ClassCastException.
        intent.putExtra("notepad_entity", (Serializable)this.notepad);
        // A notepad with a PIN goes through ActivityPasscode first. Otherwise the same result path
        // runs at once with RESULT_OK (-1), as if the passcode were accepted.
        if(this.notepad.isPinEnabled()) {
            this.activity.startActivityForResult(intent, 112);
        } else {
            this.activity.onActivityResult(112, Activity.RESULT_OK, intent);
        }
    }
}
