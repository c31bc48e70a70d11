/*
 * Handles a click on the header bar's back control by running the host activity's back handling;
 * if the bar's context is not an Activity, the click does nothing.
 */
package com.brivirel.notepad.view.toolbar;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener {

    final HeaderBar headerBar;

    BackClickListener(HeaderBar headerBar) {
        this.headerBar = headerBar;
    }

    @Override
    public void onClick(View v) {
        if (headerBar.getContext() instanceof Activity) {
            ((Activity) headerBar.getContext()).onBackPressed();
        }
    }
}
