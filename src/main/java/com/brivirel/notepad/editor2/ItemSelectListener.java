/*
 * Forwards item selection changes to the editor. onItemStateChanged casts the item to NoteItemView
 * and passes it, with the selected flag, to setActiveItem.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.view.RotatableView;

class ItemSelectListener implements ItemSelectCallback {

    final NoteEditorView editor;
    ItemSelectListener(NoteEditorView editor) {
        this.editor = editor;
    }

    @Override
    public void onItemStateChanged(RotatableView item, boolean selected) {
        selectItem((NoteItemView) item, selected);
    }

    public void selectItem(NoteItemView item, boolean selected) {
        editor.setActiveItem(item, selected);
    }
}
