/*
 * Receives page-change requests with their direction.
 */
package com.brivirel.notepad.view;

/**
 * Receives the previous/next taps of PageNavigationPanel.
 */
public interface PageNavigationListener {
    void onPageSwipe(PageDirection direction);
}
