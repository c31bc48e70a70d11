/*
 * Callback from KeyboardHelper, invoked only when keyboard visibility changes, carrying the new
 * state.
 */
package com.brivirel.notepad.util;

public interface KeyboardListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
