/*
 * The two page-change directions.
 */
package com.brivirel.notepad.view;

/**
 * Direction of a page change asked for by the page navigation panel.
 */
public enum PageDirection {
    PD_PREVIOUS, PD_NEXT
}
