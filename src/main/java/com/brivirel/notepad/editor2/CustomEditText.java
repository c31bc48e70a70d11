/*
 * EditText for a note item that swallows touch events until its owning NoteItemView is
 * SELECTED_FOCUSED.
 */
package com.brivirel.notepad.editor2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

class CustomEditText extends EditText {
    final NoteItemView view;

    CustomEditText(NoteItemView noteItemView, Context context, AttributeSet attrs) {
        super(context, attrs);
        view = noteItemView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true reports the touch as handled without passing it to the EditText, so no
        // cursor moves or editing happen in the other states.
        return view.selectionState != SelectionState.SELECTED_FOCUSED
                ? true
                : super.dispatchTouchEvent(event);
    }
}
