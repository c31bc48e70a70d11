/*
 * Treats a close request on a note item as the end of its selection. It clears the editor's
 * selection and keeps the closed item's text data in editor.lastItemData.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.view.RotatableView;

class ItemCloseListener implements ItemCloseCallback {

	final NoteEditorView editor;
	ItemCloseListener(NoteEditorView editor) {
		this.editor = editor;
	}

	@Override
	public void onItemSelected(RotatableView item) {
		// A selection event is handled as a close, and the cast requires the item to be a
		// NoteItemView.
		onItemClosed((NoteItemView) item);
	}

	/**
	 * Acts only when nothing is selected or this item is the selected one; the selection is then
	 * cleared.
	 */
	public void onItemClosed(NoteItemView item) {
    	if(item == editor.selectedItem || editor.selectedItem == null) {
            // changeSelection runs while selectedItem still points at the old item; selectedItem
            // is nulled only after the item's data is saved.
            editor.changeSelection(item, null);
        	editor.lastItemData = item.getTextItemData();
        	editor.selectedItem = null;
    	}
	}
}
