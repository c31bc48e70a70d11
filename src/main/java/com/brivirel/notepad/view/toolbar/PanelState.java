/*
 * The two states a panel can be in: closed or opened.
 */
package com.brivirel.notepad.view.toolbar;

public enum PanelState {
    CLOSED, OPENED;
}
