package com.brivirel.notepad.data.memento;

/**
 * Listener for notifying on memento actions
 */
public interface MementoListener {

    void onMementoAction(MementoItem item, MementoAction action);

    void onMementoState(MementoState state);
}
