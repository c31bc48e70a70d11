/*
 * Creates Notepad objects from a Parcel for Notepad.CREATOR. The raw Creator methods hand off to
 * the typed helpers, which call the package-private Parcel constructor.
 */
package com.brivirel.notepad.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class NotepadCreator implements Parcelable.Creator {
    public Notepad createNotepad(Parcel source) {
        return new Notepad(source);
    }

    public Notepad[] newNotepadArray(int size) {
        return new Notepad[size];
    }

    @Override
    public Object[] newArray(int size) {
        return newNotepadArray(size);
    }

    @Override
    public Object createFromParcel(final Parcel source) {
        return createNotepad(source);
    }
}
