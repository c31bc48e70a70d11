/*
 * A support CursorLoader whose background load fetches one notepad's page cursor from
 * NotepadRepository, using the id fixed at construction, rather than querying a content URI.
 */
package com.brivirel.notepad.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.brivirel.notepad.data.database.NotepadRepository;

class NotepadCursorLoader
        extends CursorLoader {

    private final long notepadId;

    public NotepadCursorLoader(Context context, long notepadId) {
        super(context);
        this.notepadId = notepadId;
    }

    @Override
    public Cursor loadInBackground() {
        return NotepadRepository.getPagesCursor(notepadId);
    }
}
