/*
 * Callback that receives an ImageAction together with a bounds rectangle.
 */
package com.brivirel.notepad.imagelayer;

import android.graphics.Rect;

public interface ImageActionListener
{
    public void onAction( ImageAction action, Rect bounds );
}
