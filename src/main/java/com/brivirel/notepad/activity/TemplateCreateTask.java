/*
 * Turns a chosen image file into a notepad's thumbnail file in the background, then either opens
 * the notepad or deletes it. onPreExecute shows a progress dialog, doInBackground creates the file
 * off the main thread, and onPostExecute hides the dialog and acts on the result. The grid
 * activity is held weakly, so if it is gone by either step, that step's UI work is skipped.
 */
package com.brivirel.notepad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brivirel.notepad.R;
import com.brivirel.notepad.analytics.FlurryLogger;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.util.FileUtils;
import com.brivirel.notepad.util.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;

class TemplateCreateTask extends AsyncTask<Void,Void,Boolean> {
    /**
     * Weak reference, so a running task does not keep a closed grid activity in memory.
     */
    private WeakReference<ActivityNotePadGrid> gridRef;
    private File file;
    private ProgressDialog progressDialog;
    private Notepad notepad;

    @Override
    protected Boolean doInBackground(Void... params) {
        return createTemplateFile(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onTemplateCreated(result);
    }

    TemplateCreateTask(File file, Notepad notepad, ActivityNotePadGrid grid) {
        this.file = file;
        this.notepad = notepad;
        this.gridRef = new WeakReference<>(grid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity activity = this.gridRef.get();
        if(activity != null) {
            String message = activity.getString(R.string.creating_template);
            // Empty title, indeterminate spinner, and the user can cancel the dialog.
            this.progressDialog = ProgressDialog.show(activity, "", message, true, true);
        }
    }

    protected Boolean createTemplateFile(Void... params) {
        File created = FileUtils.createThumbnailFile(this.file, this.notepad.getId());
        // Success needs both a non-null result and the file present on disk.
        return created != null && created.exists();
    }

    protected void onTemplateCreated(Boolean success) {
        super.onPostExecute(success);
        ActivityNotePadGrid grid = this.gridRef.get();
        if(grid != null) {
            // The dialog is null when the activity was already gone at start.
            if(this.progressDialog != null) {
                this.progressDialog.dismiss();
            }

            if(success.booleanValue()) {
                FlurryLogger.logPopularTemplate("template_custom");
                // Opens the new notepad with an empty string as the second argument.
                grid.openNotepad(this.notepad, "");
            } else {
                // On failure the notepad is deleted and the user sees a long failure toast.
                ViewUtils.deleteNotepad(this.notepad);
                Toast.makeText(grid, R.string.creating_template_fail, Toast.LENGTH_LONG).show();
            }
        }

    }
}
