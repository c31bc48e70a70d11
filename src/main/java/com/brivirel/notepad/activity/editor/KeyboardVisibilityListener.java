/*
 * Passes keyboard visibility to the scroll container and, when the keyboard hides, schedules a
 * layer refresh 500 ms later; it does nothing before the fragment's view exists.
 */
package com.brivirel.notepad.activity.editor;

import com.brivirel.notepad.util.KeyboardListener;

class KeyboardVisibilityListener implements KeyboardListener {
    final EditorFragment fragment;

    KeyboardVisibilityListener(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {
        if (fragment.scrollView != null) {
            fragment.scrollView.setKeyboardShown(isVisible);
            if (!isVisible) {
                fragment.scheduleLayerRefresh();
            }
        }
    }
}
