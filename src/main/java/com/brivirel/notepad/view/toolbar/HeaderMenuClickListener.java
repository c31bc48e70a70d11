/*
 * Each click toggles the header bar's settings helper, opening it when it is closed and closing it
 * when it is open.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

class HeaderMenuClickListener implements View.OnClickListener {

    final HeaderBar headerBar;

    HeaderMenuClickListener(HeaderBar headerBar) {
        this.headerBar = headerBar;
    }

    @Override
    public void onClick(View v) {
        headerBar.settingsHelper.toggle();
    }
}
