/*
 * Repeats the increment while the button is held. The long press sets the picker's flag and posts
 * this runnable, and each run steps once and reposts itself. The touch listener clears the flag
 * when the finger lifts.
 */
package com.brivirel.notepad.view;

import android.view.View;

/**
 * Holding the increment button repeats the step every longPressDelay until the finger is lifted.
 */
class IncrementLongClickListener implements View.OnLongClickListener, Runnable {

	final CustomNumberPicker picker;

	IncrementLongClickListener(CustomNumberPicker p) {
		picker = p;
	}

	@Override
	public boolean onLongClick(View v) {
		picker.incrementPressed = true;
		picker.handler.post(this);
		// Returning true consumes the long press, so no click fires when the button is released.
		return true;
	}

	@Override
	public void run() {
		// The flag is checked before each step, so the run after a release does nothing and the
		// loop stops.
		if (picker.incrementPressed) {
			picker.increment();
			picker.handler.postDelayed(this, picker.longPressDelay);
		}
	}
}
