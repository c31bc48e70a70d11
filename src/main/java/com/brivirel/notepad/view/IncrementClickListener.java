/*
 * Steps the attached picker up by one each time the button is tapped.
 */
package com.brivirel.notepad.view;

import android.view.View;

/**
 * Click handler that steps the attached number picker forward.
 */
class IncrementClickListener implements View.OnClickListener {

	final CustomNumberPicker picker;

	IncrementClickListener(CustomNumberPicker p) {
		picker = p;
	}

	@Override
	public void onClick(View v) {
		picker.increment();
	}
}
