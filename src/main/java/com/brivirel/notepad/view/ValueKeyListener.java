/*
 * Commits the typed value when Enter is released in the picker's field.
 */
package com.brivirel.notepad.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the value field takes the typed number as the picker's value.
 */
class ValueKeyListener implements View.OnKeyListener {

	final CustomNumberPicker picker;

	ValueKeyListener(CustomNumberPicker p) {
		picker = p;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up applies the value, so one press applies it once; the key-down returns
		// false and goes on to the field.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			ValueFocusListener.applyTypedValue(picker);
			return true;
		}
		return false;
	}
}
