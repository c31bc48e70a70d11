/*
 * Pairs a Rect with a scale and gives its size divided by that scale. For example, width 300 at
 * scale 1.5 gives 200.
 */
package com.brivirel.notepad.view;

import android.graphics.Rect;

class ScaledRect {

    final RotatableView owner;

    public Rect rect;
    public float scale;

    /**
     * Leaves rect null, so the getters need a new rect before they are called again.
     */
    public void reset() {
        rect = null;
        scale = 1;
    }

    public float getScaledWidth() {
        return rect.width() / scale;
    }

    public float getScaledHeight() {
        return rect.height() / scale;
    }

    ScaledRect(RotatableView owner, Rect rect, float scale) {
        this.owner = owner;
        this.rect = rect;
        this.scale = scale;
    }

}
