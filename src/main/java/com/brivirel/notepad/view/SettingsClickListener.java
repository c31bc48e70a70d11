/*
 * Sends a tap on a RotatableView's settings control to its dialog listener's refresh.
 */
package com.brivirel.notepad.view;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {

    final RotatableView owner;

    SettingsClickListener(RotatableView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while no dialogListener is set.
        if (owner.dialogListener != null) {
            owner.dialogListener.refresh();
        }
    }
}
