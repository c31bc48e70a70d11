package com.brivirel.notepad.view;

/**
 * Lets a caller stop scrolling, scroll to a float offset and read the current scroll.
 */
public interface ScrollCallback {

    void stopScroll();

    void scrollTo(float offset);

    float getCurrentScroll();

}
