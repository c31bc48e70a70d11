/*
 * Dialog action that starts exporting one notepad by its id through NoteExporter, records that id
 * in the exported set kept by AppPreferences, and shows a short toast.
 */
package com.brivirel.notepad.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.datamigration.NoteExporter;
import com.brivirel.notepad.preferences.AppPreferences;

import java.util.Set;

class GridExportClickListener implements DialogInterface.OnClickListener {
    final ActivityNotePadGrid activity;
    final int position;
    final Notepad notepad;

    GridExportClickListener(ActivityNotePadGrid activity, int position, Notepad notepad) {
        this.activity = activity;
        this.position = position;
        this.notepad = notepad;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Position 0 is excluded along with out-of-range positions; with 5 items only positions 1
        // to 4 go ahead, and any other click does nothing.
        if(this.position != 0 && this.position >= 0 && this.position < this.activity.adapter.getCount()) {
            NoteExporter.exportNote(this.activity.getApplicationContext(), this.notepad.getId());
            // The set is read, extended and written back, so the preferences receive the new id;
            // an id that is already present leaves the set unchanged.
            Set<String> exported = AppPreferences.getInstance().getExportedAlbums();
            exported.add(String.valueOf(this.notepad.getId()));
            AppPreferences.getInstance().setExportedAlbums(exported);
            String message = this.activity.getString(R.string.starting_export);
            Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
