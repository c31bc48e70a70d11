/*
 * Wraps one MementoState and its listener in a Runnable so UndoManager can deliver onMementoState
 * through the main-thread handler instead of on the calling thread.
 */
package com.brivirel.notepad.data.memento;

class StateNotifyTask implements Runnable {
    final UndoManager           outer;
    final MementoListener       listener;
    final MementoState          state;

    StateNotifyTask(UndoManager outer, MementoListener listener, MementoState state) {
        this.outer = outer;
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
        listener.onMementoState(this.state);
    }
}
