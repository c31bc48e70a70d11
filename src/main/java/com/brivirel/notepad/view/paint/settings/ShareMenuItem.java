/*
 * Adds a ShareAction to a PopupItem and picks the row background from its type at construction:
 * headers get a dark gray color and setting rows get a selector drawable.
 */
package com.brivirel.notepad.view.paint.settings;

import com.brivirel.notepad.R;

public class ShareMenuItem extends PopupItem {

    private ShareAction action = ShareAction.NO_ACTION;

    /**
     * Title-only rows keep the defaults, type HEADER and action NO_ACTION, so clicking them does
     * nothing.
     */
    public ShareMenuItem(int nameResId) {
        super(nameResId);
        initialize();
    }

    public ShareMenuItem(ShareAction action, PopupItemType type, int name) {
        super(type, name);
        this.action = action;
        initialize();
    }

    public ShareMenuItem(ShareAction action, PopupItemType type, int iconResId, int name) {
        super(type, iconResId, name);
        this.action = action;
        initialize();
    }

    private void initialize() {
        applyStyle();
    }

    private void applyStyle() {
        switch (getType()) {
        case HEADER:
            setBackgroundRes(R.color.gray_dark);
            break;
        case SETTING:
            setBackgroundRes(R.drawable.selector_settings_item);
            break;
        }
    }

    public ShareAction getAction() {
        return action;
    }

}
