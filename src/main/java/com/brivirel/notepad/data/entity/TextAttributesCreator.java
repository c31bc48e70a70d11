/*
 * Rebuilds TextAttributes from a Parcel through its Parcel constructor. The class implements the
 * raw Parcelable.Creator, so the interface methods return Object and delegate to the typed
 * helpers.
 */
package com.brivirel.notepad.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A raw Creator for TextAttributes. Both interface methods delegate to the typed helpers below.
 */
final class TextAttributesCreator implements Parcelable.Creator {
    public TextAttributes createTextAttributes(Parcel source) {
        return new TextAttributes(source);
    }

    public TextAttributes[] newTextAttributesArray(int size) {
        // The elements start as null; callers fill them.
        return new TextAttributes[size];
    }

    @Override
    public Object[] newArray(int size) {
        return newTextAttributesArray(size);
    }

    @Override
    public Object createFromParcel(final Parcel source) {
        return createTextAttributes(source);
    }
}
