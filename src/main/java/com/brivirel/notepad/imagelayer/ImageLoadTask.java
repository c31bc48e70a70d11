/*
 * Decodes, in a background thread, the file of each stored image item in the store's sorted order.
 * Each decoded bitmap goes to the paint view for drawing at the item's center, and the item stays
 * selected while it is drawn. An item whose file does not decode is deleted from the repository
 * and removed from the store, and the load then reports false. When the load finishes, the
 * selection is cleared and the listener is released. The view and listener are held only weakly,
 * so a view already collected makes the load return false at once.
 */
package com.brivirel.notepad.imagelayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.editor.Releasable;
import com.brivirel.notepad.paint.DrawView;

import java.lang.ref.WeakReference;

class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<DrawView> viewRef;
    private WeakReference<Releasable> listenerRef;

    protected Boolean doInBackground(Void... voids) {
        return loadBitmaps(voids);
    }

    protected void onPostExecute(Boolean result) {
        finishLoad(result);
    }

    /**
     * A cancelled load skips onPostExecute. The item drawn last is deselected here; the listener
     * is not told, since cancelling comes with leaving the layer or a newer load.
     */
    protected void onCancelled(Boolean result) {
        ImageItemStore.getInstance().selectItem(null);
    }

    ImageLoadTask(DrawView view, Releasable listener) {
        viewRef = new WeakReference<DrawView>(view);
        listenerRef = new WeakReference<Releasable>(listener);
    }

    protected Boolean loadBitmaps(Void... voids) {
        boolean success = true;
        DrawView view = viewRef.get();
        if(view != null) {
            //make painting no more possible except for current item
            view.setImageLockEnabled(true);
            ImageItemStore store = ImageItemStore.getInstance();
            // One point object is reused for every item, and set() refills it before each draw.
            PointF pos = new PointF(0, 0);

            for(ImageItem item : store.getSortedItems()) {
                // Cancellation is checked before each item, so after a cancel no further file is
                // decoded.
                if(!isCancelled()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(item.getFileName());
                    if(bitmap != null) {
                        pos.set(item.getCenterLeft(), item.getCenterTop());
                        store.selectItem(item);
                        DrawView currentView = viewRef.get();
                        if(currentView != null) {
                            currentView.drawImage(bitmap, pos);
                        }
                    } else {
                        // A file that does not decode drops the item for good: its row is deleted
                        // and it leaves the store, so later loads never retry it.
                        NotepadRepository.deleteEntry(item);
                        store.removeItem(item);
                        success = false;
                    }
                } else {
                    // The lock is lifted before leaving the loop, so a cancelled load does not
                    // leave painting blocked.
                    DrawView currentView = viewRef.get();
                    if(currentView != null) {
                        currentView.setImageLockEnabled(false);
                    }
                    success = false;
                    break;
                }
            }
            //awake painting after last item
            view.setImageLockEnabled(false);
        } else {
            success = false;
        }
        return success;
    }

    protected void finishLoad(Boolean success) {
        super.onPostExecute(success);

        // Clears the selection left on the last drawn item, then releases the listener if it is
        // still reachable.
        ImageItemStore.getInstance().selectItem(null);
        Releasable listener = listenerRef.get();
        if(listener != null) {
            listener.release();
        }
        if(!success) {
        }
    }
}
