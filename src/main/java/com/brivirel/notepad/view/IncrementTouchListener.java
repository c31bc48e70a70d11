/*
 * Clears the picker's increment flag on release, so the repeating loop ends on its next run.
 */
package com.brivirel.notepad.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Ends the increment repeat when the finger leaves the button; the event still reaches the button.
 */
class IncrementTouchListener implements View.OnTouchListener {

	final CustomNumberPicker picker;

	IncrementTouchListener(CustomNumberPicker p) {
		picker = p;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		// ACTION_CANCEL also counts, so a gesture taken over by a parent view still stops the
		// repeat.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			picker.incrementPressed = false;
		}
		return false;
	}
}
