/*
 * Relays the select-all checkbox toggle to the page picker dialog, which checks or unchecks every
 * page and then resyncs the checkbox and Done button.
 */
package com.brivirel.notepad.view;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final NotepadPagePickerDialog dialog;

	CheckChangeListener(NotepadPagePickerDialog d) {
		dialog = d;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.setAllSelected(isChecked);
		dialog.syncCheckBox();
	}
}
