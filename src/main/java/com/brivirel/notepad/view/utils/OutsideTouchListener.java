/*
 * Single-callback interface that TouchOutsiderLayout calls on an outside touch-down.
 */
package com.brivirel.notepad.view.utils;

/**
 * Told by TouchOutsiderLayout when a touch starts outside every registered view.
 */
public interface OutsideTouchListener {

    void onTouchOutside();
}
