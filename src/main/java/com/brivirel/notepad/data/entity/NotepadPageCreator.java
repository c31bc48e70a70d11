/*
 * Creates NotepadPage objects from a Parcel for NotepadPage.CREATOR. The untyped newArray and
 * createFromParcel overrides hand off to the typed helpers, which call the package-private Parcel
 * constructor.
 */
package com.brivirel.notepad.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class NotepadPageCreator implements Parcelable.Creator {
    public NotepadPage createNotepadPage(Parcel source) {
        return new NotepadPage(source);
    }

    public NotepadPage[] newNotepadPageArray(int size) {
        return new NotepadPage[size];
    }

    @Override
    public Object[] newArray(int size) {
        return newNotepadPageArray(size);
    }

    @Override
    public Object createFromParcel(final Parcel source) {
        return createNotepadPage(source);
    }
}
