/*
 * Keyboard visibility handler for NoteEditorView: records the new state, re-evaluates the settings
 * panel for the selected item and schedules scrolling.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.util.KeyboardListener;

class EditorKeyboardListener implements KeyboardListener {
    final NoteEditorView editor;

    EditorKeyboardListener(NoteEditorView noteEditorView) {
        editor = noteEditorView;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        Logger.debug(NoteEditorView.class, "onKeyboardVisibilityChanged(): visible = " + visible);

        editor.keyboardVisible = visible;

        // A null prev leaves the item's panel attachment alone, and changeSelection then shows or
        // hides the panel for the new keyboard state.
        if (editor.selectedItem != null) {
            editor.changeSelection(null, editor.selectedItem);
        }

        // Auto-scroll 300 ms after the keyboard appears, and stop scrolling 50 ms after it hides.
        if (visible) {
            editor.postDelayed(editor.autoScroller, 300);
        } else {
            editor.postDelayed(editor.stopScrollRunnable, 50);
        }
    }
}
