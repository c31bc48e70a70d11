/*
 * Stages of a text box's selection, advanced by NoteItemView.updateSelectionState.
 */
package com.brivirel.notepad.editor2;

public enum SelectionState {
    NOT_SELECTED, SELECTED_NO_FOCUS, SELECTED_FOCUSED,
}
