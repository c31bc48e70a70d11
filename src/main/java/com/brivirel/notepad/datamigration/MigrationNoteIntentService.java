/*
 * Imports a note, its pages and their text items on the IntentService worker thread. startImport
 * packs the three values into an intent under a fixed action and extra keys, and onHandleIntent
 * unpacks them by the same strings. Around the import, the create_page_in_new_note trigger is
 * dropped and then recreated on both branches. When FileUtils reports too little space, nothing is
 * reassigned and a toast is posted through the handler built in onCreate.
 */
package com.brivirel.notepad.datamigration;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.util.FileUtils;
import com.brivirel.notepad.util.ViewUtils;

import java.util.ArrayList;

public class MigrationNoteIntentService extends IntentService {

    private Handler handler;

    public static void startImport(Context context,
                                   Notepad note,
                                   ArrayList<NotepadPage> pages,
                                   ArrayList<TextItem> textItems) {
        Intent intent = new Intent(context, MigrationNoteIntentService.class);
        intent.setAction("com.brivirel.notepad.export.action.IMPORT_NOTE");
        // The cast picks the Parcelable overload of putExtra, and onHandleIntent reads the value
        // back with getParcelableExtra.
        intent.putExtra("export_note", (Parcelable) note);
        intent.putParcelableArrayListExtra("export_pages", pages);
        intent.putParcelableArrayListExtra("export_text_items", textItems);
        context.startService(intent);
    }

    public MigrationNoteIntentService() {
        super("ImportNoteIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler posts to the main looper, while
        // onHandleIntent runs on a worker thread with no Looper of its own for a Toast.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivirel.notepad.export.action.IMPORT_NOTE".equals(action)) {
                Notepad note = intent.getParcelableExtra("export_note");
                ArrayList<NotepadPage> pages = intent.getParcelableArrayListExtra("export_pages");
                ArrayList<TextItem> textItems = intent.getParcelableArrayListExtra("export_text_items");
                NotepadRepository.dropTrigger("create_page_in_new_note");

                // The note extra must be present, since its id is read unconditionally here.
                boolean enoughSpace = FileUtils.hasEnoughSpace(note.getId());
                if (enoughSpace) {
                    ViewUtils.reassignPages(note, pages, textItems);
                } else
                    handler.post(new ImportFailureToast(this));

                NotepadRepository.createNewNoteTrigger();
            }
        }
    }
}
