/*
 * Renders the editor's current page into a PNG on external storage in the background. The
 * constructor suspends the editor's memento, records the page id with the application and
 * broadcasts it. doInBackground draws the template background, the paint layer and the text layer
 * onto one bitmap of the notepad's size and writes it to disk. onPostExecute removes the id and
 * broadcasts again, so listeners see both the start and the end. On failure the memento is
 * restored and the task returns false.
 */
package com.brivirel.notepad.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.activity.editor.EditorFragment;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.device.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotTask extends AsyncTask < Void, Void, Boolean > {
    private static final String  tag = "ScreenShoteTask";

    private EditorFragment screen;
    private boolean silent;
    private Bitmap paintSnapshot;
    private Bitmap textSnapshot;
    /**
     * Evaluated when the task is created; if external storage is not mounted, getStorageDir
     * returns an empty string and this becomes /notepad_test_screenshots.
     */
    private final String screenshotDir = getStorageDir() + "/notepad_test_screenshots";


    @Override
    protected Boolean doInBackground(Void... params)
    {
        Logger.debug(tag, ">>>> ScreenShoteTask: doInBackground");
        boolean result = true;
        Bitmap notepadBitmap = null;

        try
        {
            // Memento store and the release in finally run only for non-silent tasks.
            if (!silent)
                screen.getMemento().store();

            // The composite is sized from the notepad, while the background is scaled to the paint
            // snapshot's size, and both layers are drawn at the origin.
            notepadBitmap = Bitmap.createBitmap(screen.getNotepad().getWidth(), screen.getNotepad().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(notepadBitmap);
            Paint paint = new Paint();

            // create screenshots directory
            File dir = new File(screenshotDir);
            if (!dir.exists())
                dir.mkdirs();

            // Called before getSnapshotName is read for the output file's name.
            screen.getPage().generateFileNames();

            // Draw background
            // Draw strokes
            {
				Logger.debug(tag, ">>>> ScreenShoteTask: mPaintLayer getSnapshot");
                paintSnapshot = screen.getPaintLayer().getSnapshot();

                // Locked notepads use a template bitmap loaded by notepad id; others decode the
                // template's colour value as a drawable resource.
                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                screen.getNotepad().isLocked() ? Notepad.loadTemplateBitmap(screen.getNotepad().getId()) :
                                        BitmapFactory.decodeResource(screen.getActivity().getResources(), screen.getNotepad().resolveTemplate().getColor()),

                                paintSnapshot.getWidth(), paintSnapshot.getHeight(), false
                        ),
                        0f, 0f, paint
                );

                canvas.drawBitmap(paintSnapshot, 0f, 0f, paint);
                // Each layer snapshot is recycled as soon as it is drawn, so only one layer
                // snapshot is held beside the composite at a time.
                paintSnapshot.recycle();
                paintSnapshot = null;
				Logger.debug(tag, "<<<< ScreenShoteTask: mPaintLayer getSnapshot");
            }

            // Draw text layer
            {
                Logger.debug(tag, ">>>> ScreenShoteTask: mTextLayer requestSnapshot");
                long time = SystemClock.elapsedRealtime();
                textSnapshot = screen.getTextLayer().getSnapshot();
                canvas.drawBitmap(textSnapshot, 0f, 0f, paint);
                textSnapshot.recycle();
                textSnapshot = null;
                screen.getTextLayer().destroyDrawingCache();
                Logger.debug(tag, "mTextLayer:" + (SystemClock.elapsedRealtime() - time));
				Logger.debug(tag, "<<<< ScreenShoteTask: mTextLayer requestSnapshot");
            }
            //create file
            File file = new File(dir, screen.getPage().getSnapshotName() + ".png");
            if (file.exists())
            {
                file.delete();
                file.createNewFile();
            }
            else {
                file.createNewFile();
            }

            saveBitmap(notepadBitmap, file);
            notepadBitmap.recycle();
            notepadBitmap = null;
        }
        catch (OutOfMemoryError err)
        {
            // Out-of-memory is caught separately so that a collection can be requested before the
            // memento is rolled back.
            System.gc();
            screen.getMemento().restore();
            result = false;
        }
        catch (Exception ex)
        {
            Logger.error(tag, ex);
            screen.getMemento().restore();
            result = false;
        }
        finally
        {
            if (!silent)
            {
                try
                {
                    screen.getMemento().release();
                }
                catch (Exception ignored) {}
            }
            // Still set only when the try block failed before recycling the composite.
            if (notepadBitmap != null)
                notepadBitmap.recycle();
            System.gc();
        }

        Logger.debug(tag, "<<<< ScreenShoteTask: doInBackground");
        return result;
    }

    public ScreenshotTask(EditorFragment ef, boolean aSilent)
    {
        super();
        screen = ef;
        silent =  aSilent;
        // Memento suspension and the first broadcast happen on the thread that builds the task,
        // before any background work.
        ef.getMemento().suspend();
        NotepadApplication.getInstance().addNoteId(ef.getPage().getId());
        broadcastSnapshot(ef.getPage().getId());
    }

    private String getStorageDir()
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

    @Override
    protected void onPostExecute(Boolean done)
    {
        super.onPostExecute(done);
        NotepadApplication.getInstance().removeNoteId(screen.getPage().getId());
        // Second broadcast for the same id, sent after the id has been removed from the
        // application.
        broadcastSnapshot(screen.getPage().getId());
    }

    @SuppressLint("NewApi")
	public void saveBitmap(Bitmap bitmap, File file) throws IOException {
        OutputStream outputStream = new FileOutputStream(file);
        // PNG is lossless, so the quality argument 80 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
        outputStream.close();
        // Without a second argument, these change permissions for the owner only.
        file.setReadable(true);
        file.setWritable(true);
    }

    private void broadcastSnapshot(long id)
    {
        // The page id passed in is sent under the note_id extra.
        Intent broadcastIntent = new Intent("com.brivirel.notepad:snapshot_action");
        broadcastIntent.putExtra("note_id", id);
        NotepadApplication.getInstance().sendBroadcast(broadcastIntent);

    }
}
