/*
 * Marks single taps as handled, so the fragment's gesture detector returns true on a tap's up
 * event and EditorTouchListener dismisses popups.
 */
package com.brivirel.notepad.activity.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final EditorFragment fragment;

    TapGestureListener(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
