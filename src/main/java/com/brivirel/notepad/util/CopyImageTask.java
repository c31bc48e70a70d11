/*
 * Writes a given bitmap to a PNG file on a background thread, then inserts the result into the
 * image layer on the UI thread. doInBackground passes the first parameter to saveAndReload. That
 * method saves the bitmap and, if the saved file is judged too large, decodes a scaled copy back
 * from the file. onPostExecute hands the result to onBitmapSaved. A non-null bitmap becomes the
 * current image, with its file recorded and the selection cleared; null shows the failure toast.
 * Only a weak reference to the activity is held, so progress is hidden only while the activity
 * still exists.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brivirel.notepad.activity.ActivityPaint;
import com.brivirel.notepad.imagelayer.ImageItemStore;
import com.brivirel.notepad.imagelayer.ImageLayer;

import java.io.File;
import java.lang.ref.WeakReference;

public class CopyImageTask extends AsyncTask<Bitmap, Void, Bitmap>{

    WeakReference<Activity> activityRef;
    private ImageLayer imageController;
    private File outputFile;

    public CopyImageTask(ImageLayer imageController, final Activity activity, final File outputFile){
        this.activityRef = new WeakReference<Activity>(activity);
        this.imageController = imageController;
        this.outputFile = outputFile;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        return saveAndReload(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapSaved(bitmap);
    }

    protected Bitmap saveAndReload(Bitmap... params) {
        final Bitmap bitmap = params[0];
        // A null or recycled bitmap skips saving and yields null, which onBitmapSaved reports as a
        // failure.
        final boolean exists = bitmap != null && !bitmap.isRecycled();
        if (exists){
            boolean saved = false;
            try {
                saved = FileUtils.saveBitmapAsPng(outputFile, bitmap);
            } catch (Exception e) {
                com.b.a.d.logException(e);
            }

            if (saved){
                if (ViewUtils.isImageTooLarge(outputFile)){
                    // The original is recycled here, and the caller receives the scaled copy
                    // decoded from the saved file instead.
                    bitmap.recycle();
                    return FileUtils.decodeScaledBitmap(new BitmapSource(outputFile));
                } else {
                    return bitmap;
                }
            }
        }
        // A failed or thrown save also lands here, so the UI side shows the failure toast.
        return null;
    }

    protected void onBitmapSaved(Bitmap b){
        super.onPostExecute(b);
        // Runs on the UI thread; hideProgress is called on success and failure alike.
        if ( b != null ){
            imageController.setCurrentImageFile( outputFile );
            ImageItemStore.getInstance().selectItem( null );
            imageController.insertImage( b );
        }
        else {
            showFailure();
        }
        final ActivityPaint activity = (ActivityPaint) activityRef.get();
        if(activity != null){
            activity.hideProgress();
        }
    }

    private void showFailure(){
        final Activity activity = activityRef.get();
        if(activity != null){
            activity.runOnUiThread(new CopyFailRunnable(this, activity));
        }
    }
}
