/*
 * Hands the note, pages and text items from a received broadcast straight to
 * MigrationNoteIntentService without checking them, so the import runs in the service rather than
 * in this main-thread callback.
 */
package com.brivirel.notepad.datamigration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.Logger;

public class NoteMigrationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

            Logger.debug("#NoteMigration", "Note received!");
        // Extras that are absent arrive as null and are passed on unchanged.
        MigrationNoteIntentService.startImport(context,
                (Notepad) intent.getParcelableExtra("export_note"),
                intent.<NotepadPage>getParcelableArrayListExtra("export_pages"),
                intent.<TextItem>getParcelableArrayListExtra("export_text_items"));

    }
}
