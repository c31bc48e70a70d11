/*
 * Imports an image from a file path, or else from a file descriptor, into the current notepad
 * page. onPreExecute shows progress. The background step decodes the source, scaled down when
 * judged too large, and writes a PNG copy under the page's imported-images directory with a newly
 * generated name. On the UI thread, a decoded bitmap becomes the current image in the image layer
 * with its copy recorded, and a null result shows a failure toast. failureShown limits the toast
 * to one per task, since both the background step and onBitmapLoaded may report the same failure.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brivirel.notepad.activity.ActivityPaint;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.imagelayer.ImageItemStore;
import com.brivirel.notepad.imagelayer.ImageLayer;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public class ImportImageTask extends AsyncTask<Void, Void, Bitmap>{

    private ImageLayer imageController;
    private String sourcePath;
    private FileDescriptor sourceDescriptor;
    private File outputFile;
    WeakReference<Activity> activityRef;
    private Notepad notepad;
    private NotepadPage notepadPage;
    /**
     * Set by the first showFailure call; any later call, from either thread, does nothing.
     */
    private boolean failureShown;


    public ImportImageTask(final String sourcePath, ImageLayer imageController, FileDescriptor descriptor, Notepad notepad, NotepadPage notepadPage, final Activity activity){
        this.sourcePath = sourcePath;
        this.imageController = imageController;
        this.sourceDescriptor = descriptor;
        this.notepad = notepad;
        this.notepadPage = notepadPage;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The activity must be an ActivityPaint, or this cast throws. showProgress here is paired
        // with hideProgress once loading ends.
        final ActivityPaint activity = (ActivityPaint) activityRef.get();
        if(activity != null){
            activity.showProgress();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        onBitmapLoaded(b);
    }

    protected Bitmap loadBitmap(Void... params){
        Bitmap b = null;
        // A non-empty path takes precedence; the descriptor is used only when the path is null or
        // empty.
        if ( !TextUtils.isEmpty( sourcePath ) ){
            final File src = new File(sourcePath);
            // A path to a missing file reports failure right away and returns null. onBitmapLoaded
            // then calls showFailure again, which failureShown turns into a no-op.
            if (src.exists()){
                try {
                    String path = Notepad.getImportedDirectory(notepad.getId(), notepadPage.getId());
                    // The directory string and the generated name are joined with no separator
                    // added between them.
                    outputFile = new File(path + NotepadRepository.newImportedImageName());
                    // Any exception here leaves b null, and onBitmapLoaded reports it as a
                    // failure.
                    b = decodeToCache(src, outputFile);
                } catch (Exception e){
                    e.printStackTrace();
                }

            } else{
                showFailure();
            }
        } else if ( sourceDescriptor != null ){
            try {
                String path = Notepad.getImportedDirectory(notepad.getId(), notepadPage.getId());
                outputFile = new File(path + NotepadRepository.newImportedImageName());
                // Passing null as the source file makes decodeToCache read from sourceDescriptor
                // instead.
                b = decodeToCache(null, outputFile);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // With neither a path nor a descriptor, failure is reported and null is returned.
            showFailure();
        }
        return b;
    }

    /**
     * Runs on the UI thread. A null bitmap from any failed step shows the failure toast, unless
     * loadBitmap has already posted it.
     */
    protected void onBitmapLoaded(Bitmap b){
        super.onPostExecute(b);
        if ( b != null ){
            imageController.setCurrentImageFile( outputFile );
            ImageItemStore.getInstance().selectItem( null );
            imageController.insertImage( b );
        }
        else {
            showFailure();
        }
        // Progress is hidden after success and failure alike, as long as the activity is still
        // alive.
        final ActivityPaint activity = (ActivityPaint) activityRef.get();
        if(activity != null){
            activity.hideProgress();
        }
    }

    /**
     * Posts the toast through runOnUiThread, so doInBackground can call it too. Nothing happens
     * once the activity has been collected or a toast was already posted.
     */
    private void showFailure(){
        final Activity activity = activityRef.get();
        if(activity != null && !failureShown){
            failureShown = true;
            activity.runOnUiThread(new ImportFailRunnable(this, activity));
        }
    }

    /**
     * Decodes the source and writes it as PNG to cacheFile; a bitmap is returned only if the write
     * reports success. Any existing file with that name is removed first. When both sources are
     * present, src wins over the descriptor. Out-of-memory and other throwables caught here return
     * whatever result held when they were thrown.
     */
    private Bitmap decodeToCache(File src, File cacheFile){
        Bitmap result = null;
        try{
            if (cacheFile.exists()){
                cacheFile.delete();
            }

            if (src != null){
                // Images judged too large are decoded scaled through BitmapSource; others are
                // decoded at full size.
                if (ViewUtils.isImageTooLarge(src)){
                    result = FileUtils.decodeScaledBitmap(new BitmapSource(src));
                } else {
                    result = BitmapFactory.decodeFile( src.getAbsolutePath() );
                }
            } else if (sourceDescriptor != null){
                if (ViewUtils.isImageTooLarge(sourceDescriptor)){
                    result = FileUtils.decodeScaledBitmap(new BitmapSource(sourceDescriptor));
                } else {
                    result = BitmapFactory.decodeFileDescriptor( sourceDescriptor );
                }
            } else {
                // With no source at all, null is returned before anything is written.
                return result;
            }


            // A failed write returns null, so onBitmapLoaded shows the failure toast.
            if (!FileUtils.saveBitmapAsPng(cacheFile, result)){
                return null;
            }
        } catch (OutOfMemoryError e){
            com.b.a.d.logException(e);
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
