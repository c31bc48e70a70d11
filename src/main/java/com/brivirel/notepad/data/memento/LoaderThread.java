/*
 * Background thread that handles at most one pending memento item per pass. About once a second it
 * takes whatever setPending last stored, calls load on it and asks the UndoManager to post the
 * action to the listener. A setPending call made before the pass replaces the older pair, so only
 * the latest request is loaded.
 */
package com.brivirel.notepad.data.memento;

import com.brivirel.notepad.device.Logger;

class LoaderThread extends StoppableThread {

    // fields
    private MementoItem pendingItem;

    private MementoAction pendingAction;

    final UndoManager outer;

    // construction
    LoaderThread(UndoManager outer) {
        super(outer);
        this.outer = outer;
        setPriority(Thread.MAX_PRIORITY);
    }

    // overrides
    @Override
    public void run() {
        // interrupt sets stopped and cuts the sleep short. One more loadPending call still runs
        // before the loop sees the flag.
        while (!this.stopped) {
            // TODO this logic needs review
            try {
                sleep(1000);
            } catch (InterruptedException ex) {
                // do nothing
            }
            this.loadPending();
        }
    }

    private void loadPending() {
        // The pair is taken and cleared together, so an item set during the load stays pending.
        final MementoItem item;
        final MementoAction action;
        synchronized (this) {
            item = this.pendingItem;
            action = this.pendingAction;
            this.pendingItem = null;
        }
        if (item != null) {
            try {
                item.load();
            } catch (Exception ex) {
                Logger.error("Memento", "Could not load memento item", ex);
            }
            // The listener is notified even when load threw, so it hears of the action either way.
            outer.notifyAction(item, action);
        }
    }

    // interface
    public synchronized void setPending(MementoItem item, MementoAction action) {
        this.pendingItem = item;
        this.pendingAction = action;
    }
}
