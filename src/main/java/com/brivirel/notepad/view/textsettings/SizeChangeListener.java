package com.brivirel.notepad.view.textsettings;

public interface SizeChangeListener {

    /**
     * Called with the new horizontal alignment, which the text attributes keep as line spacing.
     */
    void onLineSpacingChanged(int lineSpacing);

}
