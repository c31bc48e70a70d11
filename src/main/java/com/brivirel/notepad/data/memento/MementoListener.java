package com.brivirel.notepad.data.memento;

/**
 * Listener for notifying on memento actions
 */
public interface MementoListener {

    void onMementoAction(MementoItem item, MementoAction act);

    void onMementoState(MementoState state);
}
