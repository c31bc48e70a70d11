/*
 * Copies every EditText edit into the item's TextItem and reports UPDATE to the item's callback.
 */
package com.brivirel.notepad.editor2;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeWatcher implements TextWatcher {
    final NoteItemView view;

    TextChangeWatcher(NoteItemView noteItemView) {
        view = noteItemView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole text is copied, not just the changed range, so after each edit the model
        // matches the field.
        view.textItem.setText(s.toString());

        view.notifyTextChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
