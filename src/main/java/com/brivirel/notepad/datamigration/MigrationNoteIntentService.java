package com.brivirel.notepad.datamigration;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.util.FileUtils;
import com.brivirel.notepad.util.ViewUtils;

import java.util.ArrayList;

public class MigrationNoteIntentService extends IntentService {

    private static Notepad note;
    private static ArrayList<NotepadPage> pages;
    private static ArrayList<TextItem> textItems;
    private Handler handler;

    public static void startImport(Context context,
                                   Notepad note,
                                   ArrayList<NotepadPage> pages,
                                   ArrayList<TextItem> textItems) {
        MigrationNoteIntentService.note = note;
        MigrationNoteIntentService.pages = pages;
        MigrationNoteIntentService.textItems = textItems;

        Intent intent = new Intent(context, MigrationNoteIntentService.class);
        intent.setAction("com.brivirel.notepad.export.action.IMPORT_NOTE");
        context.startService(intent);
    }

    public MigrationNoteIntentService() {
        super("ImportNoteIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brivirel.notepad.export.action.IMPORT_NOTE".equals(action)) {
                NotepadRepository.deleteNotepadByName("create_page_in_new_note");

                boolean enoughSpace = FileUtils.hasEnoughSpace(note.getId());
                if (enoughSpace) {
                    ViewUtils.reassignPages(note, pages, textItems);
                } else
                    handler.post(new ImportFailureToast(this));

                NotepadRepository.deleteAllNotepads();
            }
        }
    }
}
