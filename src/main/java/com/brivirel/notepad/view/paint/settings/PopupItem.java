/*
 * Holds the data for one popup row: a title string resource, a row type that defaults to HEADER,
 * an optional icon, a checked flag and a background resource. Titles and icons are resolved
 * through the application instance when they are read.
 */
package com.brivirel.notepad.view.paint.settings;

import android.graphics.drawable.Drawable;

import com.brivirel.notepad.NotepadApplication;

public class PopupItem {

    private int titleResId;
    private PopupItemType type = PopupItemType.HEADER;
    private Drawable icon;
    private int iconResId;
    private boolean checked;
    private int backgroundRes;

    public PopupItem(int titleResId) {
        setTitleResId(titleResId);
    }

    public PopupItem(PopupItemType type, int name) {
        this.type = type;
        setTitleResId(name);
    }

    public PopupItem(PopupItemType type, int iconResId, int nameResId) {
        this.type = type;
        this.iconResId = iconResId;
        setTitleResId(nameResId);
    }

    public String getTitle() {
        return NotepadApplication.getInstance().getString(titleResId);
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public PopupItemType getType() {
        return type;
    }

    public Drawable getIcon() {
        // The drawable is loaded once and then cached. An icon id of zero or less means no icon,
        // and null is returned.
        if (icon == null && iconResId > 0) {
            icon = NotepadApplication.getInstance().getResources().getDrawable(iconResId);
        }
        return icon;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
