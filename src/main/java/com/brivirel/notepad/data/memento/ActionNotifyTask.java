/*
 * Carries one item and action to a listener as a Runnable, so UndoManager can post the
 * onMementoAction call to the main-thread handler; run only forwards the stored values.
 */
package com.brivirel.notepad.data.memento;

class ActionNotifyTask implements Runnable{

    final UndoManager       outer;
    final MementoListener   listener;
    final MementoItem       item;
    final MementoAction     action;

    ActionNotifyTask(UndoManager outer, MementoListener listener, MementoItem item, MementoAction action) {
        this.outer = outer;
        this.listener = listener;
        this.item = item;
        this.action = action;
    }

    @Override
    public void run() {
        this.listener.onMementoAction( item, action );
    }
}
