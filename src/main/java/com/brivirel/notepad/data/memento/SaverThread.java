package com.brivirel.notepad.data.memento;

import com.brivirel.notepad.device.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SaverThread extends StoppableThread {

    // fields
    final UndoManager outer;
    private List<MementoItem> queue;

    // construction
    SaverThread(UndoManager outer) {
        super(outer);
        this.outer = outer;
        setPriority(Thread.MIN_PRIORITY + 3);
        queue = Collections.synchronizedList(new ArrayList<MementoItem>());
    }

    // overrides
    @Override
    public void run() {
        // Keeps running after interrupt until the queue is empty, so items queued before release
        // still get saved. After interrupt, a pass that saves nothing ends it.
        while (!stopped || !queue.isEmpty()) {
            // TODO this logic needs review
            try {
                sleep(1000);
            } catch (InterruptedException ex) {
                // do nothing
            }
            final int queued = queue.size();
            saveReadyItems();
            if (stopped && queue.size() == queued) {
                break;
            }
        }
    }

    // private
    synchronized void saveReadyItems() {
        for (int i = 0; i < queue.size(); i++) {
            MementoItem item = queue.get(i);
            // Items without data in memory are skipped and stay queued for a later pass.
            if (!item.isInMemory()) {
                continue;
            }
            try {
                item.save();
                // Removed only after a successful save. A failed save stays queued and is retried
                // on the next pass.
                queue.remove(i);
            } catch (Exception ex) {
                Logger.error("Memento", "Could not upload memento item", ex);
            }
        }
    }

    // interface
    public void enqueue(MementoItem item) {
        synchronized (queue) {
            queue.add(item);
        }
    }
}
