package com.brivirel.notepad.data.memento;

/**
 * Enumeration of memento actions.
 */
public enum MementoAction {
    MA_UNDO,
    MA_REDO,
    /**
     * Reported by the loader after restore() has loaded an item.
     */
    MA_RESTORE
}
