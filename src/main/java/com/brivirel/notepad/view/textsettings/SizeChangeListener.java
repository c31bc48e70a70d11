package com.brivirel.notepad.view.textsettings;

public interface SizeChangeListener {

    /**
     * Called when the text size changes, with the value named sizePercent.
     */
    void onSizeChanged(int sizePercent);

}
