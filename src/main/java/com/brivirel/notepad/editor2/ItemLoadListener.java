package com.brivirel.notepad.editor2;

import com.brivirel.notepad.view.CutView;

class ItemLoadListener implements ItemLoadCallback {

	final NoteEditorView editor;
	ItemLoadListener(NoteEditorView editor) {
		this.editor = editor;
	}

	@Override
	public void onItemLoaded(CutView item) {
		loadItem((NoteItemView) item);
	}

	/**
	 * Acts only when nothing is pending or this item is the pending one; the pending slot is then
	 * cleared.
	 */
	public void loadItem(NoteItemView item) {
    	if(item == editor.pendingItem || editor.pendingItem == null) {
            editor.selectItem(item, null);
        	editor.currentTextItem = item.getTextItemData();
        	editor.pendingItem = null;
    	}
	}
}
