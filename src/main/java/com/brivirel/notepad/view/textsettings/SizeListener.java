/*
 * Receives the clamped text size each time a size panel sets it.
 */
package com.brivirel.notepad.view.textsettings;

public interface SizeListener {

    public void onSizeChanged(float textSize);
    
}
