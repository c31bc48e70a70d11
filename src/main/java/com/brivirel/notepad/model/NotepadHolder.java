package com.brivirel.notepad.model;

import com.brivirel.notepad.editor.smart.SmartLabel;

/**
 * Wraps one SmartLabel exactly as given, which may be null.
 */
public class NotepadHolder {

    SmartLabel note = null;
    public NotepadHolder(SmartLabel n)
    {
        note = n;
    }

    /**
     * @return the note
     */
    public SmartLabel getNote() {
        return note;
    }

}
