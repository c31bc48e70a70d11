/*
 * Names the device vendors the app tells apart.
 */
package com.brivirel.notepad.device;

/**
 * Constants only; code switching on Vendor must handle any new value.
 */
public enum Vendor {
    AMAZON,
    GOOGLE,
    SAMSUNG
}
