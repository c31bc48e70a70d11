/*
 * On each broadcast it starts a background save of the page, shows the paint surface and starts a
 * ScreenshotTask for the editor.
 */
package com.brivirel.notepad.activity.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.brivirel.notepad.util.ScreenshotTask;

class SnapshotReceiver extends BroadcastReceiver {

  final EditorFragment editor;

  SnapshotReceiver(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    editor.saveInBackground(true);
    editor.paintLayer.showSurface();
    ScreenshotTask task = new ScreenshotTask(editor, true);
    // From API 11 plain execute runs tasks one at a time on a shared serial executor, so the
    // thread pool lets this task start without waiting behind others.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    } else {
      task.execute((Void) null);
    }
  }
}
