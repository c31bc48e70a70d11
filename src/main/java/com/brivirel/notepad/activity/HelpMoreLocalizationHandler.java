/*
 * When the help component reports a locale change, this handler reloads the text of the activity's
 * Help and More buttons from the app's string resources.
 */
package com.brivirel.notepad.activity;

import android.view.View;

import com.brivirel.help.LocalizationHandler;
import com.brivirel.notepad.R;

class HelpMoreLocalizationHandler
        implements LocalizationHandler {

    final ActivityHelpMore helpActivity;

    HelpMoreLocalizationHandler(ActivityHelpMore activity) {
        this.helpActivity = activity;
    }

    @Override
    public void onLocaleChanged(String localeCode, View mainLayout) {
        this.helpActivity.mBtnHelp.setText(R.string.help);
        this.helpActivity.mBtnMore.setText(R.string.more);
    }
}
