/*
 * Reacts to an action chosen in the paint screen's settings menu by recording its share channel,
 * then running the matching screen change.
 */
package com.brivirel.notepad.activity;

import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.settings.ShareAction;
import com.brivirel.notepad.view.paint.settings.ShareActionListener;

class PaintSettingsListener implements ShareActionListener {
    final ActivityPaint activity;

    PaintSettingsListener(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void onActionSelected(ShareAction action) {
        // shareMode is updated for every action, including the settings and guide cases.
        this.activity.shareMode = action.toShareChannel();
        switch (action) {
            case SETTINGS_OPEN:
                // SETTINGS_OPEN takes the activity out of fragment mode by passing false.
                this.activity.setFragmentMode(false);
                break;
            case WELCOME_GUIDE:
                // WELCOME_GUIDE starts the guide screen with false as its second argument.
                ActivityGuide.start(this.activity, false);
                break;
            default:
                // Any other action opens the page picker dialog through showDialogSafely.
                ViewUtils.showDialogSafely(this.activity, ActivityPaint.PICK_PAGES_DIALOG);
                break;
        }

    }
}
