/*
 * Applies the inverse of the page zoom, anchored at the top-left corner, and rotates the drawable
 * against the item's rotation. The result is a handle that keeps the same size and upright icon on
 * screen whatever the zoom and rotation.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A handle drawn around a RotatableView's content. It keeps its size on screen while the page is
 * zoomed (scaled from its top-left corner, which HandlesLayouter places) and keeps its icon
 * upright while the item is rotated.
 */
public class HandleView extends ScalableImageView {

    public HandleView(Context context) {
        super(context);
    }

    @Override
    public void setScale(float scale) {
        // Zero or negative scales are ignored, which avoids a division by zero. At zoom 2 the
        // handle is drawn at 0.5.
        if (scale > 0) {
            setPivotX(0);
            setPivotY(0);
            setScaleX(1f / scale);
            setScaleY(1f / scale);
        }
    }

    @Override
    public void setIconRotation(float rotation) {
        Drawable d = getDrawable();
        if (d != null) {
            Matrix matrix = new Matrix();
            // Turns the drawable by the opposite angle about its own centre: an item at 30° gets
            // its icon turned by -30°.
            matrix.setRotate(-rotation, d.getIntrinsicWidth() / 2f, d.getIntrinsicHeight() / 2f);
            // setImageMatrix has an effect only with ScaleType.MATRIX.
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }
}
