package com.brivirel.notepad.view;

import android.support.v4.widget.DrawerLayout;

/**
 * Callbacks of the pages drawer: opened, closed, slid and its dragging state.
 */
public interface DrawerStateListener extends DrawerLayout.DrawerListener {
}
