/*
 * Renders one notepad page on its own thread and streams it as a PNG into the given output. It
 * closes that output when done, so the reading side sees the end of the data, and recycles the
 * rendered bitmap afterwards.
 */
package com.brivirel.notepad.data.provider;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.OutputStream;

class BitmapWriterThread extends Thread {

    NotepadPageRef source;
    OutputStream output;

    BitmapWriterThread(NotepadPageRef source, OutputStream output) {
        this.source = source;
        this.output = output;
    }

    @Override
    public void run() {
        Bitmap bmp = null;
        try {
            bmp = NotepadFileProvider.renderPage(source.notepad, source.page);
            try {
                bmp.compress(CompressFormat.PNG, 100, output);
                output.flush();
            } catch (OutOfMemoryError e) {
                // Running out of memory while compressing is swallowed. The finally block still
                // closes the stream and frees the bitmap.
                System.gc();
            }
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            // NOP
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    // NOP
                } finally {
                    output = null;
                }
            }
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
}
