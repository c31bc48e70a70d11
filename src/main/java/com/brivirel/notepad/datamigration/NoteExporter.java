/*
 * Gathers a note, its pages and every page's text items from NotepadRepository, and sends them in
 * one broadcast under the same extra keys that NoteMigrationReceiver and the import service read.
 * The text items of all pages are flattened into a single list.
 */
package com.brivirel.notepad.datamigration;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;

import java.util.ArrayList;
import java.util.List;

public class NoteExporter {
    public static void exportNote(Context context, long noteId){

        Notepad notepad = NotepadRepository.getNotepad(noteId);
        ArrayList<NotepadPage> pages = NotepadRepository.getPages(noteId);
        ArrayList<TextItem> selectedTextItems = new ArrayList<TextItem>();
        for(NotepadPage page : pages)
            if(page != null) {
                List<TextItem> stored = NotepadRepository.getTextItems(page.getId());
                if(stored != null && !stored.isEmpty()) {
                    List<TextItem> items = NotepadRepository.getTextItems(page.getId());
                    selectedTextItems.addAll(items);
                }
            }

        Intent intent = new Intent();
        intent.setAction("com.brivirel.notepad.EXPORT");
        // setPackage limits delivery to receivers in that package.
        intent.setPackage("com.brivirel.notepad");
        intent.putExtra("export_note", (Parcelable) notepad);
        intent.putParcelableArrayListExtra("export_pages", pages);
        intent.putParcelableArrayListExtra("export_text_items", selectedTextItems);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

}
