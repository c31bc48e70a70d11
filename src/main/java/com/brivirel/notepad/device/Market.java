package com.brivirel.notepad.device;

/**
 * Constants only; code switching on Market must handle any new value.
 */
public enum Market {
    AMAZON,
    GOOGLE,
    SAMSUNG
}
