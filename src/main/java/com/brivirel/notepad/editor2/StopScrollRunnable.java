/*
 * Delayed task that stops scrolling. It needs setScrollDelegate to have been called beforehand.
 */
package com.brivirel.notepad.editor2;

class StopScrollRunnable implements Runnable {
    final NoteEditorView editor;

    StopScrollRunnable(NoteEditorView noteEditorView) {
        editor = noteEditorView;
    }

    @Override
    public void run() {
        editor.scrollCallback.stopScroll();
    }
}
