/*
 * Renders the source into a new ARGB_8888 bitmap of the fixed size on every call, using the scale
 * and colour held in fields. setScale and getColoredBitmap change state that later getScaledBitmap
 * calls keep using.
 */
package com.brivirel.notepad.view.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Draws a source bitmap scaled and tinted with one colour, centered on a canvas of a fixed size
 * (the source size unless one is given).
 */
public class SizeBitmapHelper {

    private final Bitmap source;
    private final int width, height;
    private float scale = 1f;
    private Integer color;

    public SizeBitmapHelper(Bitmap source) {
        this(source, source.getWidth(), source.getHeight());
    }

    public SizeBitmapHelper(Bitmap source, int width, int height) {
        this.source = source;
        // At least 1 pixel in each direction, since Bitmap.createBitmap rejects a zero size.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public Bitmap getSourceBitmap() {
        return source;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The source in the given colour, at the current scale. */
    public Bitmap getBitmap(int color) {
        return getColoredBitmap(color);
    }

    public Bitmap getColoredBitmap(int color) {
        // The colour stays set, so later getScaledBitmap calls are tinted too.
        this.color = color;
        return getScaledBitmap();
    }

    public Bitmap getScaledBitmap() {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (color != null) {
            // SRC_IN keeps the source's alpha and replaces its colour with the given one.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Example: a 50-pixel-wide source at scale 1.5 on a 100-pixel canvas becomes 75 wide and
        // is shifted right by (100 - 75) / 2 = 12.5.
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        new Canvas(result).drawBitmap(source, matrix, paint);
        return result;
    }
}
