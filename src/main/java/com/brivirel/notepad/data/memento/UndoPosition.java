/*
 * Snapshot marker: the undo count and top item identifier when the page was saved.
 */
package com.brivirel.notepad.data.memento;

class UndoPosition {

    int index;

    String itemId;

}
