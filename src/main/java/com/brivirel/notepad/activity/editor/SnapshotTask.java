/*
 * Renders the page's paint, text and image layers into one full-size bitmap on a background thread
 * and writes it, plus a scaled thumbnail, into the page's folder as raw pixel data. The
 * constructor, on the calling thread, suspends the undo memento, adds the page id to the
 * application and broadcasts it; onPostExecute removes the id, broadcasts again and clears the
 * editor's saveTask under saveLock. After writing, the page record is updated and other files in
 * the folder are deleted. Any caught failure calls memento.restore and makes the result false.
 */
package com.brivirel.notepad.activity.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

class SnapshotTask extends AsyncTask<Void, Void, Boolean> {

  final EditorFragment editor;

  /**
   * When true, the memento is neither stored before rendering nor released afterwards.
   */
  private boolean silent;
  private Bitmap paintSnapshot;
  private Bitmap textSnapshot;
  private Bitmap screenSnapshot;

  SnapshotTask(EditorFragment editor, boolean silent) {
    this.editor = editor;
    this.silent = silent;
    editor.memento.suspend();
    NotepadApplication.getInstance().addNoteId(editor.page.getId());
    sendSnapshotBroadcast(editor.page.getId());
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    Logger.debug("SnapshoteTask", ">>>> SnapshoteTask: doInBackground");
    Bitmap snapShot = null;
    Canvas snapShotCanvas;
    Bitmap thumbnail = null;
    boolean success = true;
    try {
      // save state
      if (!silent) {
        editor.memento.store();
      }
      // Create full page snapshot
      snapShot = Bitmap.createBitmap(editor.notepad.getWidth(), editor.notepad.getHeight(), Bitmap.Config.ARGB_8888);
      snapShotCanvas = new Canvas(snapShot);
      Paint sourcePaint = new Paint();
      File notepadFolder = new File(Notepad.getPageDirectory(editor.page.getNotepadId(), editor.page.getId()));
      if (!notepadFolder.exists()) {
        notepadFolder.mkdirs();
      }
      // Generate snapshot file names
      editor.page.generateFileNames();
      Logger.debug("SnapshoteTask", ">>>> SnapshoteTask: mPaintLayer getSnapshot");
      paintSnapshot = editor.paintLayer.getSnapshot();
      // Layers are drawn in the order paint, text, image, so later layers cover earlier ones; each
      // layer bitmap is recycled right after drawing, so at most one is held beside the page
      // bitmap.
      snapShotCanvas.drawBitmap(paintSnapshot, 0, 0, sourcePaint);
      // Clear item from memory!
      paintSnapshot.recycle();
      paintSnapshot = null;
      Logger.debug("SnapshoteTask", "<<<< SnapshoteTask: mPaintLayer getSnapshot");
      editor.smartLayer.setNeedSave(false);
      Logger.debug("SnapshoteTask", ">>>> SnapshoteTask: mTextLayer requestSnapshot");
      long time = SystemClock.elapsedRealtime();
      textSnapshot = editor.textLayer.getSnapshot();
      snapShotCanvas.drawBitmap(textSnapshot, 0, 0, sourcePaint);
      // Clear item from memory!
      textSnapshot.recycle();
      textSnapshot = null;
      editor.textLayer.destroyDrawingCache();
      Logger.debug("SnapshoteTask", "mTextLayer:" + (SystemClock.elapsedRealtime() - time));
      Logger.debug("SnapshoteTask", "<<<< SnapshoteTask: mTextLayer requestSnapshot");
      Logger.debug("SnapshoteTask", ">>>> ScreenShoteTask: mTextLayer requestSnapshot");
      time = SystemClock.elapsedRealtime();
      screenSnapshot = editor.imageLayer.getSnapshot();
      snapShotCanvas.drawBitmap(screenSnapshot, 0, 0, sourcePaint);
      // Clear item from memory!
      screenSnapshot.recycle();
      screenSnapshot = null;
      editor.imageLayer.destroyDrawingCache();
      Logger.debug("SnapshoteTask", "mTextLayer:" + (SystemClock.elapsedRealtime() - time));
      Logger.debug("SnapshoteTask", "<<<< ScreenShoteTask: mTextLayer requestSnapshot");
      // Create file for snapshot and save it
      File snapShotFile = new File(notepadFolder, editor.page.getSnapshotName());
      if (snapShotFile.exists()) {
        snapShotFile.delete();
        snapShotFile.createNewFile();
      } else {
        snapShotFile.createNewFile();
      }
      // The page file is written before the locked-notepad step below, so only the thumbnail gets
      // the template background.
      saveBitmap(snapShot, snapShotFile);

      // Create thumbnail file and save it
      File thumbFile = new File(notepadFolder, editor.page.getThumbnailName());
      if (thumbFile.exists()) {
        thumbFile.delete();
        thumbFile.createNewFile();
      } else {
        thumbFile.createNewFile();
      }

      Point thumbSize = DeviceInfo.getInstance().getThumbSize();
      // For a locked notepad the page is drawn over its template bitmap, and that composite
      // replaces snapShot after the original is recycled.
      if (editor.notepad.isLocked()) {
        Bitmap back = Notepad.loadTemplateBitmap(editor.notepad.getId());
        new Canvas(back).drawBitmap(snapShot, 0, 0, null);
        snapShot.recycle();
        snapShot = back;
      }

      // Scaled with filtering off straight to the device thumbnail size, whatever the page's
      // aspect ratio.
      thumbnail = Bitmap.createScaledBitmap(snapShot, thumbSize.x, thumbSize.y, false);
      saveBitmap(thumbnail, thumbFile);

      // Clear memory
      snapShot.recycle();
      snapShot = null;
      thumbnail.recycle();
      thumbnail = null;

      NotepadRepository.updatePage(editor.page);
      deleteStaleFiles(editor.page);

    } catch (OutOfMemoryError e) {
      success = false;
      editor.memento.restore();
      System.gc();
    } catch (Exception e) {
      success = false;
      Logger.error("SnapshoteTask", e);
      editor.memento.restore();
    } finally {
      // Only a non-silent run stored the memento, so only it releases it and drops the editor's
      // reference; errors from release are ignored.
      if (!silent) {
        try {
          editor.memento.release();
          editor.memento = null;
        } catch (Exception e) {
        }
      }
      // A bitmap still set here means an exception hit before its normal recycle; the success path
      // has already set both to null.
      if (snapShot != null) {
        snapShot.recycle();
      }
      if (thumbnail != null) {
        thumbnail.recycle();
      }
      System.gc();
    }
    Logger.debug("SnapshoteTask", "<<<< SnapshoteTask: doInBackground");
    return success;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    // Runs on the main thread and undoes the constructor's marking, broadcasting the same page id
    // a second time.
    NotepadApplication.getInstance().removeNoteId(editor.page.getId());
    sendSnapshotBroadcast(editor.page.getId());
    // Clearing under saveLock keeps this write ordered with any code that synchronizes on the same
    // lock.
    synchronized (editor.saveLock) {
      editor.saveTask = null;
    }
  }

  private void sendSnapshotBroadcast(long pageId) {
    Intent intent = new Intent("com.brivirel.notepad:snapshot_action");
    intent.putExtra("note_id", pageId);
    NotepadApplication.getInstance().sendBroadcast(intent);
  }

  /**
   * Save bitmap to file using NIO channel implementation
   */
  @SneakyThrows
  @SuppressLint("NewApi")
  public void saveBitmap(Bitmap bitmap, File file) {
    RandomAccessFile raf = null;
    FileChannel channel = null;
    try {
      if (!file.exists()) {
        file.createNewFile();
      }
      // @SneakyThrows lets IOException from these calls propagate undeclared, where
      // doInBackground's catch turns it into a false result.
      raf = new RandomAccessFile(file, "rw");
      channel = raf.getChannel();
      int size;
      // Before API 12 getByteCount is unavailable, so size is height times row bytes; a 100x50
      // ARGB_8888 bitmap gives 50 * 400 = 20000 bytes either way.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
        size = bitmap.getHeight() * bitmap.getRowBytes();
      } else {
        size = bitmap.getByteCount();
      }
      // Mapping size bytes read-write grows the file to that length; pixels are copied raw with no
      // image format or header, so reading them back needs the width, height and config.
      MappedByteBuffer out = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
      bitmap.copyPixelsToBuffer(out);
    } finally {
      if (channel != null) {
        channel.close();
      }
      if (raf != null) {
        raf.close();
      }
    }
  }

  /**
   * Delete all files except snapshot, paint snapshot, and thumbnail
   */
  private void deleteStaleFiles(NotepadPage note) {
    // The three current names are kept; any other plain file in the page folder is deleted, and
    // subdirectories are left alone.
    File notepadFolder = new File(Notepad.getPageDirectory(note.getNotepadId(), note.getId()));
    if (notepadFolder.exists()) {
      String[] preserve = new String[]{note.getSnapshotName(), note.getPaintSnapshot(), note.getThumbnailName()};
      String[] files = notepadFolder.list();
      for (String file : files) {
        File fileItem;
        if (!containsName(preserve, file) && (fileItem = new File(notepadFolder, file)) != null
            && fileItem.exists() && !fileItem.isDirectory()) {
          fileItem.delete();
        }
      }
    }
  }

  /**
   * Null entries in preserve match nothing, so a page without a paint snapshot name preserves only
   * the other two files.
   */
  private boolean containsName(String[] preserve, String name) {
    boolean result = false;
    for (String item : preserve) {
      if (item != null && item.equals(name)) {
        result = true;
        break;
      }
    }
    return result;
  }
}
