/*
 * Queued task that asks the input method to show the keyboard for an item's EditText.
 */
package com.brivirel.notepad.editor2;

class ShowKeyboardRunnable implements Runnable {
    final NoteItemView view;

    ShowKeyboardRunnable(NoteItemView noteItemView) {
        view = noteItemView;
    }

    @Override
    public void run() {
        view.inputMethodManager.showSoftInput(view.editText, 0);
    }
}
