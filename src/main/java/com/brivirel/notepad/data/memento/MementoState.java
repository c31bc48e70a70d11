/*
 * Availability signals for undo and redo, sent to the listener.
 */
package com.brivirel.notepad.data.memento;

public enum MementoState {
    MS_UNDO_AVAILABLE,
    MS_UNDO_UNAVAILABLE,
    MS_REDO_AVAILABLE,
    MS_REDO_UNAVAILABLE
}
