/*
 * Confirm button of the rename dialog: takes the text from the name field, stores it on the
 * notepad, saves it through NotepadRepository and reloads the grid.
 */
package com.brivirel.notepad.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;

class GridRenameClickListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;
    final EditText nameInput;
    final Notepad notepad;

    GridRenameClickListener(ActivityNotePadGrid activity, EditText nameInput, Notepad notepad) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.notepad = notepad;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityNotePadGrid.hideKeyboard(this.activity, this.nameInput);
        Editable text = this.nameInput.getText();
        // Leading and trailing spaces are dropped, so "  Ideas " becomes "Ideas"; an all-blank
        // entry becomes an empty name, which is saved as is.
        String name = text.toString().trim();
        this.notepad.setName(name);
        NotepadRepository.updateNotepad(this.notepad);
        // Reloads after the update so the grid shows the new name.
        this.activity.reloadNotepads();
        dialog.dismiss();
    }
}
