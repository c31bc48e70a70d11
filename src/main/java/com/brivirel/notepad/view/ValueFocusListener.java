/*
 * Commits the typed text to the picker when the value field loses focus. The parse is shared with
 * ValueKeyListener.
 */
package com.brivirel.notepad.view;

import android.view.View;

/**
 * Leaving the value field takes the typed number as the picker's value; text that is not a number
 * puts the current value back.
 */
class ValueFocusListener implements View.OnFocusChangeListener {

	final CustomNumberPicker picker;

	ValueFocusListener(CustomNumberPicker p) {
		picker = p;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			applyTypedValue(picker);
		}
	}

	static void applyTypedValue(CustomNumberPicker picker) {
		try {
			// Trimming lets " 12 " parse as 12. An empty field or a non-number throws
			// NumberFormatException.
			picker.setValue(Integer.parseInt(picker.valueField.getText().toString().trim()));
		} catch (NumberFormatException e) {
			// Setting the current value again rewrites the field with the value the picker already
			// held.
			picker.setValue(picker.getValue());
		}
	}
}
