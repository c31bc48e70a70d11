package com.brivirel.notepad.util;

/**
 * Holds a no-op; calling doNothing has no effect on anything.
 */
public class Stubs {
    // This method do nothing
    public static void doNothing(String message) {
    }
}
