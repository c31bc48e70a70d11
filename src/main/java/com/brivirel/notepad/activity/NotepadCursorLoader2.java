/*
 * Loader that fetches the notepad cursor from NotepadRepository on a background thread, ordered by
 * the sort type stored in AppPreferences.
 */
package com.brivirel.notepad.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.preferences.AppPreferences;

class NotepadCursorLoader2 extends CursorLoader {
    private AppPreferences settings = AppPreferences.getInstance();

    public NotepadCursorLoader2(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        // The sort type is read on each load, so a changed preference takes effect at the next
        // reload.
        return NotepadRepository.getNotepadCursor(this.settings.getSortType());
    }
}
