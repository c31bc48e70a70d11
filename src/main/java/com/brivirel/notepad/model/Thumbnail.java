/*
 * Pairs a bitmap with an ImageImportParams value. Both are stored exactly as passed, without
 * copying or null checks, and are exposed only through getters.
 */
package com.brivirel.notepad.model;

import android.graphics.Bitmap;

import com.brivirel.notepad.smart.ImageImportParams;

public class Thumbnail {
    private Bitmap bitmap;
    private ImageImportParams details;

    public Thumbnail(Bitmap bitmap, ImageImportParams details) {
        this.bitmap = bitmap;
        this.details = details;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageImportParams getDetails() {
        return details;
    }
}
