/*
 * Two screen orientations: LANDSCAPE first, then PORTRAIT.
 */
package com.brivirel.notepad.device2;

public enum Orientation {

    LANDSCAPE, PORTRAIT

}
