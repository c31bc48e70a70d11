/*
 * Done button handler that hands the checked pages to the dialog's callback and then closes the
 * dialog.
 */
package com.brivirel.notepad.view;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

	final NotepadPagePickerDialog dialog;

	DoneClickListener(NotepadPagePickerDialog d) {
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.submitSelection();
		dialog.dismiss();
	}
}
