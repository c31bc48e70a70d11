package com.brivirel.notepad.view;

import android.content.Context;

/**
 * A handle drawn around a RotatableView's content. It keeps its size on screen while the page is
 * zoomed and keeps its icon upright while the item is rotated.
 */
public class HandleView extends ScalableImageView {

    public HandleView(Context context) {
        super(context);
    }

    @Override
    public void setScale(float scale) {
        if (scale > 0) {
            setScaleX(1f / scale);
            setScaleY(1f / scale);
        }
    }

    @Override
    public void setRotationing(float rotation) {
        setRotation(-rotation);
    }
}
