/*
 * Captures the editor's current appearance into editor.snapshot: clears selection on every note
 * item and on the current item, hides the soft keyboard if it is showing, then builds and reads
 * the view's drawing cache.
 */
package com.brivirel.notepad.editor2;

import android.view.inputmethod.InputMethodManager;

import com.brivirel.notepad.device.Logger;

class SnapshotRunnable implements Runnable {

	final NoteEditorView editor;
	SnapshotRunnable(NoteEditorView editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		// Clears every selection before drawing, so no selection
		// state appears in the captured bitmap.
		for (NoteItemView i : editor.noteItems) {
			i.setItemSelected(false);
		}
		editor.setCurrentItemSelected(false);
		editor.changeSelection(null, null);
		// toggleSoftInput flips the keyboard state, so it is called only when keyboardVisible
		// reports the keyboard showing; the call then hides it.
		if (editor.keyboardVisible) {
			editor.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
		Logger.debug(NoteEditorView.class, "requestSnapshot(): finish");
		editor.buildDrawingCache();
		editor.snapshot = editor.getDrawingCache();
	}
}
