/*
 * Handle kinds: four ways of resizing, plus close and rotate.
 */
package com.brivirel.notepad.view.utils;

/**
 * Kind of a RotatableView handle, kept in the handle's tag.
 */
public enum ResizeMode {
    RESIZE, RESIZE_PROPORTIONAL, RESIZE_HORIZONTAL, RESIZE_VERTICAL, CLOSE, ROTATE
}
