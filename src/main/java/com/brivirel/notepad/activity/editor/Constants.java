package com.brivirel.notepad.activity.editor;

/**
 * Empty class with no fields or methods.
 */
public final class Constants {
}
