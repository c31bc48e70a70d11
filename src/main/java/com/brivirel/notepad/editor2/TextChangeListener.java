/*
 * Marks the editor as needing a save on every text item change, whatever the change type or item.
 * It only sets needsSave to true and never clears it.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.data.memento.ItemChangeType;
import com.brivirel.notepad.device.Logger;

class TextChangeListener implements TextChangeCallback {

	final NoteEditorView editor;
	TextChangeListener(NoteEditorView editor) {
		this.editor = editor;
	}

	@Override
	public void onTextItemChanged(ItemChangeType changeType, TextItem dataItem) {
		editor.needsSave = true;
		Logger.debug(NoteEditorView.class, "onTextItemChanged: mNeedSave = " + editor.needsSave);
	}
}
