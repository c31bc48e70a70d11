package com.brivirel.notepad.view;

/**
 * Lets a caller stop scrolling, scroll by a float amount and read the current scroll.
 */
public interface ScrollCallback {

    void stopScroll();

    void scrollBy(float f);

    float getCurrentScroll();

}
