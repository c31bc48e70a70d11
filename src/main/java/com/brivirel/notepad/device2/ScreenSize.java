/*
 * Four screen size classes, SMALL to XLARGE, followed by UNKNOWN.
 */
package com.brivirel.notepad.device2;

public enum ScreenSize {

    SMALL, NORMAL, LARGE, XLARGE, UNKNOWN

}
