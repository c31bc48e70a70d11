package com.brivirel.notepad.model;

import com.brivirel.notepad.smart.ShapeType;

/**
 * Wraps one ShapeType exactly as given, which may be null.
 */
public class NotepadHolder {

    ShapeType note = null;
    public NotepadHolder(ShapeType n)
    {
        note = n;
    }

    /**
     * @return the note
     */
    public ShapeType getNote() {
        return note;
    }

}
