/*
 * Handles taps on page items in the picker's list by flipping that page's checked state, then
 * resyncs the select-all box and Done button.
 */
package com.brivirel.notepad.view;

import android.view.View;

import it.sephiroth.android.library.widget.AdapterView;

class PageItemClickListener implements AdapterView.OnItemClickListener {

	final NotepadPagePickerDialog dialog;

	PageItemClickListener(NotepadPagePickerDialog d) {
		dialog = d;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.pageSelection.toggle(position);
		dialog.syncCheckBox();
	}
}
