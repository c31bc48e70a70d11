/*
 * Runnable that shows a long not-enough-space toast with the import service as its Context, so the
 * service can post it to its handler.
 */
package com.brivirel.notepad.datamigration;

import android.widget.Toast;

import com.brivirel.notepad.R;

class ImportFailureToast implements Runnable {
    final MigrationNoteIntentService service;

    ImportFailureToast(MigrationNoteIntentService service) {this.service = service;}

    public void run() {
        Toast.makeText(service, R.string.no_enough_space_for_import,
                Toast.LENGTH_LONG).show();
    }


}
