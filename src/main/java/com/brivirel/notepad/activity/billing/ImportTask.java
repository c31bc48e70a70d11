/*
 * Runs off the main thread to copy every notepad from the free edition's provider into this app's
 * database. It first reads all three tables into memory, then writes each notepad with its pages
 * and text items, with the new-notepad trigger dropped for the duration. Finally it records that
 * the import is done. The progress dialog is shown in onPreExecute and hidden in onPostExecute,
 * both on the main thread, and the grid reloads afterwards.
 */
package com.brivirel.notepad.activity.billing;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.brivirel.notepad.activity.ActivityNotePadGrid;
import com.brivirel.notepad.data.database.NotepadDao;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.util.FileUtils;
import com.brivirel.notepad.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One-time import of the notes of an installed free edition, with a progress dialog. The free
 * edition's provider at BuildConfig.contentUri serves its rows under "notepads", "pages" and
 * "text_items", in the columns that NotepadDao.readNotepad, readPage and readTextItem read; the
 * page files are copied from the free edition's directory, as for a single exported notepad
 * (MigrationNoteIntentService).
 */
public class ImportTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a running import does not keep a destroyed grid alive; both callbacks skip
     * their UI work when the reference is gone.
     */
    private final WeakReference<ActivityNotePadGrid> gridRef;
    private final ContentResolver resolver;

    public ImportTask(ActivityNotePadGrid grid) {
        this.gridRef = new WeakReference<>(grid);
        // The resolver is taken on the main thread at construction, so the background work never
        // touches the activity.
        this.resolver = grid.getContentResolver();
    }

    @Override
    protected void onPreExecute() {
        ActivityNotePadGrid grid = gridRef.get();
        if (grid != null) {
            grid.showImportProgress(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<Notepad> notepads = new ArrayList<>();
        ArrayList<NotepadPage> pages = new ArrayList<>();
        ArrayList<TextItem> textItems = new ArrayList<>();
        // A null cursor, for example when the free edition is not installed, gives an empty list
        // rather than an error.
        Cursor cursor = query("notepads");
        while (cursor != null && cursor.moveToNext()) {
            notepads.add(NotepadDao.readNotepad(cursor));
        }
        close(cursor);
        cursor = query("pages");
        while (cursor != null && cursor.moveToNext()) {
            pages.add(NotepadDao.readPage(cursor));
        }
        close(cursor);
        // All three tables are read in full before any write, so the pages and text items are
        // available when each notepad is reassigned.
        cursor = query("text_items");
        while (cursor != null && cursor.moveToNext()) {
            textItems.add(NotepadDao.readTextItem(cursor, false));
        }
        close(cursor);

        // the imported pages come with their own rows: no empty first page for the new notepads
        NotepadRepository.dropTrigger("create_page_in_new_note");
        for (Notepad notepad : notepads) {
            // A notepad that fails the space check is skipped, and its pages and items are not
            // written.
            if (FileUtils.hasEnoughSpace(notepad.getId())) {
                ViewUtils.reassignPages(notepad, pages, textItems);
            }
        }
        // The trigger is restored after the loop, so notepads created later get their empty first
        // page again.
        NotepadRepository.createNewNoteTrigger();
        // Marked done however many notepads were imported, including none.
        AppPreferences.getInstance().markImportDone();
        return null;
    }

    private Cursor query(String path) {
        // Null projection, selection and sort: every column of every row under that path.
        return resolver.query(Uri.withAppendedPath(BuildConfig.contentUri, path), null, null, null, null);
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        ActivityNotePadGrid grid = gridRef.get();
        if (grid != null) {
            grid.showImportProgress(false);
            // Reloads only after the progress dialog is hidden, so the grid shows the imported
            // notepads.
            grid.reloadNotepads();
        }
    }
}
