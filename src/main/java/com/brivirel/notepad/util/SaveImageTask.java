/*
 * Inserts a ready bitmap into the image layer as a smart image and writes it to a timestamped PNG
 * under the page's imported-images directory. onPreExecute runs on the UI thread. It shows
 * progress, creates the output file, records it as the current image, clears and enables item
 * selection, and inserts the bitmap with the import parameters. A null bitmap shows a failure
 * toast instead. The background step then compresses the same bitmap to the file and recycles it,
 * and onPostExecute hides progress.
 */
package com.brivirel.notepad.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brivirel.notepad.activity.ActivityPaint;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.imagelayer.ImageItemStore;
import com.brivirel.notepad.imagelayer.ImageLayer;
import com.brivirel.notepad.smart.ImageImportParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Void, Void, Bitmap>{

    private Bitmap bitmap;
    private File outputFile;
    private ImageLayer imageController;
    /**
     * Import parameters passed unchanged to insertSmartImage.
     */
    private ImageImportParams listener;
    WeakReference<Activity> activityRef;
    private Notepad notepad;
    private NotepadPage notepadPage;

    public SaveImageTask(Bitmap bitmap, ImageImportParams listener, ImageLayer imageController, Activity activity, Notepad notepad, NotepadPage notepadPage){
        this.bitmap = bitmap;
        this.listener = listener;
        this.imageController = imageController;
        this.activityRef = new WeakReference<Activity>(activity);
        this.notepad = notepad;
        this.notepadPage = notepadPage;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        final ActivityPaint activity = (ActivityPaint) activityRef.get();
        if(activity != null){
            activity.showProgress();

            // The bitmap is inserted before it is written, so the layer shows it while the PNG is
            // still being saved in the background.
            if(bitmap != null) {
                try {
                    outputFile = createOutputFile();
                    imageController.setCurrentImageFile(outputFile);
                    ImageItemStore.getInstance().selectItem(null);
                    ImageItemStore.getInstance().setEnabled( true );
                    imageController.insertSmartImage(bitmap, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else{
                showFailure();
            }
        }

    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return saveInBackground(params);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        onSaveFinished(b);
    }

    protected Bitmap saveInBackground(Void... params){
        // Always returns null; the result only drives hideProgress in onSaveFinished.
        writePng();
        return null;
    }

    private void writePng(){
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // Marking the bitmap as having alpha makes the PNG keep its transparency.
            bitmap.setHasAlpha(true);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            // Runs after success and failure alike, so the bitmap is recycled once the write
            // attempt ends.
            if(bitmap != null){
                bitmap.recycle();
            }
        }
    }

    private File createOutputFile() throws IOException {
        String imagePath = null;
        File file = null;
        try {
            // The name is built from the current local time to the second.
            imagePath = "SMART_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_.png";
            file = new File(Notepad.getImportedDirectory(this.notepad.getId(), notepadPage.getId()));
            // Creates the page's directory, with any missing parents, on first use.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return new File(file, imagePath);
    }

    /**
     * Only hides progress; the background step always passes null here.
     */
    protected void onSaveFinished(final Bitmap b){
        super.onPostExecute(b);
        final ActivityPaint activity = (ActivityPaint) activityRef.get();
        if(activity != null){
            activity.hideProgress();
        }
    }

    private void showFailure(){
        final Activity activity = activityRef.get();
        if(activity != null){
            activity.runOnUiThread(new SaveFailRunnable(this, activity));
        }
    }
}
