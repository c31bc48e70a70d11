/*
 * Steps the attached picker down by one each time the button is tapped.
 */
package com.brivirel.notepad.view;

import android.view.View;

/**
 * Click handler that steps the attached number picker back.
 */
class DecrementClickListener implements View.OnClickListener {

	final CustomNumberPicker picker;

	DecrementClickListener(CustomNumberPicker p) {
		picker = p;
	}

	@Override
	public void onClick(View v) {
		picker.decrement();
	}
}
