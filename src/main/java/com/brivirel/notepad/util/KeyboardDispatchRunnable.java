/*
 * Carries one keyboard-visibility result from KeyboardHelper.checkLayout to dispatchKeyboardState,
 * posted to the content view so it runs after the layout pass.
 */
package com.brivirel.notepad.util;

class KeyboardDispatchRunnable implements Runnable{
    final boolean visible;
    final KeyboardHelper helper;

    KeyboardDispatchRunnable(final KeyboardHelper helper, final boolean visible){
        this.helper = helper;
        this.visible = visible;
    }

    @Override
    public void run() {
        helper.dispatchKeyboardState(visible);
    }
}
