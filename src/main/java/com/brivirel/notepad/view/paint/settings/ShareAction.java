/*
 * Lists the actions the share popup can report to its listener.
 */
package com.brivirel.notepad.view.paint.settings;

import com.brivirel.notepad.activity.billing.ShareTarget;

public enum ShareAction {
    NO_ACTION,
    SHARE_MAIL,
    SHARE_PHOTOS,
    SHARE_PRINTS,
    SHARE_MORE_APPS,
    WELCOME_GUIDE,
    SETTINGS_OPEN;

    /**
     * Maps the four share actions to a ShareTarget. NO_ACTION, SETTINGS_OPEN and WELCOME_GUIDE map
     * to null, so callers must check the result for null.
     */
    public ShareTarget toShareChannel() {

        ShareTarget channel = null;

        switch (this) {
        case SHARE_MAIL:
            channel = ShareTarget.SM_MAIL;
            break;
        case SHARE_PRINTS:
            channel = ShareTarget.SM_PRINT;
            break;
        case SHARE_PHOTOS:
            channel = ShareTarget.SM_PHOTOS;
            break;
        case SHARE_MORE_APPS:
            channel = ShareTarget.SM_OTHERS;
            break;
        case NO_ACTION:
        case SETTINGS_OPEN:
        case WELCOME_GUIDE:
            channel = null;
            break;
        }

        return channel;
    }
}
