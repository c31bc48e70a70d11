package com.brivirel.notepad.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.device.Logger;

public class NotepadDbHelper extends SQLiteOpenHelper {

	public NotepadDbHelper(Context context) {
		// Schema version 3; opening an older database file runs onUpgrade.
		super(context, "notepad.db", null, 3);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// Deleting a notepad removes its pages and items (ON DELETE CASCADE)
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    Logger.debug("DBHelper", "Create database ...");
		NotepadRepository.createTables(db);
		Logger.debug("DBHelper", "Create database finished.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Logger.debugFormat("DBHelper", "Upgrade database %d->%d ...", oldVersion, newVersion);
		// Version 1 calls addCustomTemplateColumn before addNotepadSizeColumns, whose rewrite of
		// the text items reads the custom_template column that addCustomTemplateColumn adds.
		// Version 2 calls only addCustomTemplateColumn.
		// Any other old version leaves the schema untouched.
		if (oldVersion == 1) {
			NotepadRepository.addCustomTemplateColumn(db);
			NotepadRepository.addNotepadSizeColumns(db);
		}
		if (oldVersion == 2) {
			NotepadRepository.addCustomTemplateColumn(db);
		}
        Logger.debugFormat("DBHelper", "Upgrade database %d->%d finished.", oldVersion, newVersion);
	}
}
