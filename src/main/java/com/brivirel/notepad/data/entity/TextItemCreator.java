/*
 * Rebuilds TextItem from a Parcel through its Parcel constructor. The class implements the raw
 * Parcelable.Creator, so the interface methods return Object and delegate to the typed helpers.
 */
package com.brivirel.notepad.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A raw Creator for TextItem. Both interface methods delegate to the typed helpers below.
 */
final class TextItemCreator implements Parcelable.Creator {
    public TextItem createTextItem(Parcel source) {
        return new TextItem(source);
    }

    public TextItem[] newTextItemArray(int size) {
        // The elements start as null; callers fill them.
        return new TextItem[size];
    }

    @Override
    public Object[] newArray(int size) {
        return newTextItemArray(size);
    }

    @Override
    public Object createFromParcel(final Parcel source) {
        return createTextItem(source);
    }
}
