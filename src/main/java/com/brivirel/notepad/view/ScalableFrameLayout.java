/*
 * FrameLayout that stores a scale and a Rect, set together and read back through getters. Until
 * they are set, scale is 0 and rect is null.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class ScalableFrameLayout extends FrameLayout {
    protected float scale;
    protected Rect rect;

    public ScalableFrameLayout(Context context) {
        super(context);
    }

    public void setScaleAndRect(float scale, Rect rect) {
        this.scale = scale;
        // Keeps the Rect reference passed in, so later changes to it by the caller are seen here.
        this.rect = rect;
    }

    public float getScale() {
        return scale;
    }

    public Rect getRect() {
        return rect;
    }
}
