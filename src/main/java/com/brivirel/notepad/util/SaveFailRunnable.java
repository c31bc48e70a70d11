/*
 * Shows the short image-import failure toast for a SaveImageTask. The task posts it through
 * runOnUiThread; the text comes from the held activity, and the toast context comes from the
 * task's weak reference.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.brivirel.notepad.R;

class SaveFailRunnable implements Runnable{
    final SaveImageTask task;
    final Activity activity;

    SaveFailRunnable(SaveImageTask task, Activity activity){
        this.task = task;
        this.activity = activity;
    }
    @Override
    public void run() {
        final Context c = task.activityRef.get();
        Toast.makeText(c, activity.getString( R.string.importing_image_fail ), Toast.LENGTH_SHORT).show();
    }
}
