/*
 * Editor contract: save, restore, and a setter that assigns its UndoManager.
 */
package com.brivirel.notepad.editor;

import com.brivirel.notepad.data.memento.UndoManager;

public interface UndoableEditor {
    public void save();
    public void restore();
    public void setMemento(UndoManager mementoKeeper);
}
