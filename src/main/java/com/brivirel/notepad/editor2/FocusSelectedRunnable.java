/*
 * Delayed task that gives edit focus back to the selected item, only if it is still
 * SELECTED_FOCUSED when it runs.
 */
package com.brivirel.notepad.editor2;

class FocusSelectedRunnable implements Runnable {
    final NoteEditorView editor;

    FocusSelectedRunnable(NoteEditorView noteEditorView) {
        editor = noteEditorView;
    }

    @Override
    public void run() {
        if (editor.selectedItem != null &&
                editor.selectedItem.getSelectionState() == SelectionState.SELECTED_FOCUSED) {
            editor.selectedItem.requestEditFocus();
        }
    }
}
