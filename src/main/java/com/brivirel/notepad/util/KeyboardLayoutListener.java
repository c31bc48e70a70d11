/*
 * Forwards each global layout pass of the content view to KeyboardHelper.checkLayout, which
 * decides whether the keyboard is showing.
 */
package com.brivirel.notepad.util;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    final KeyboardHelper helper;

    KeyboardLayoutListener(KeyboardHelper helper){
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout() {
        helper.checkLayout();
    }
}
