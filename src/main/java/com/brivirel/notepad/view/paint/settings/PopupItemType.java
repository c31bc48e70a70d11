/*
 * Row kinds: HEADER rows show no icon, and SETTING rows show one.
 */
package com.brivirel.notepad.view.paint.settings;

public enum PopupItemType {
    HEADER, SETTING;
}
