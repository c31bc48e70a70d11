/*
 * Receives the result of the create-notepad dialog.
 */
package com.brivirel.notepad.view;

import com.brivirel.notepad.data.Template;

/**
 * Told the name and template picked in the create-notepad dialog.
 */
public interface NotepadCreateCallback {

    /**
     * In NoteCreateDialog the name is never empty; the default title replaces it.
     */
    void onNotepadChosen(String name, Template template);
}
