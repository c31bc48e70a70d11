/*
 * Keeps the undo history of one page as two lists with counters and moves items between them on
 * undo and redo. Pushed items go to the SaverThread queue to be saved in the background, and
 * restore requests go to the LoaderThread. State and action changes are posted to the listener on
 * the main thread through a shared Handler. A saved position, made of an index and the identifier
 * of the item then on top, lets isAtSavedPosition tell whether the page matches its last snapshot.
 * Both threads start in the constructor and are stopped in release.
 */
package com.brivirel.notepad.data.memento;

import android.os.Handler;
import android.os.Looper;

import com.brivirel.notepad.data.entity.NotepadPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Undo/redo stack. Save/Load must be run on background thread.
 * Undo/redo items are tracked by undoStack/redoStack
 */
public class UndoManager {

    // static

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // fields
    private UndoPosition position;
    private final NotepadPage page;
    private ArrayList<MementoItem> undoStack;
    /**
     * Number of live undo entries. Entries at or above this index in undoStack are left over from
     * undos and are dropped by the next pushUndo.
     */
    private int undoCount;
    private ArrayList<MementoItem> redoStack;
    private int redoCount;
    private LoaderThread loader;
    private SaverThread saver;
    /**
     * Held weakly, so the manager does not keep the listener alive; once the listener is
     * collected, notifications are skipped.
     */
    private WeakReference<MementoListener> listenerRef;

    private MementoState lastState;

    // construction

    public UndoManager(NotepadPage page) {
        this.page = page;
        this.loader = new LoaderThread(this);
        this.loader.start();
        this.saver = new SaverThread(this);
        this.saver.start();
        this.undoCount = 0;
        this.undoStack = new ArrayList<MementoItem>();
        this.redoCount = 0;
        this.redoStack = new ArrayList<MementoItem>();
        this.position = new UndoPosition();
        this.clearPosition();
    }

    /**
     * Records the current top as the saved point. For example, with undoCount 3 the index becomes
     * 3 and itemId becomes the identifier of undoStack entry 2.
     */
    public void updatePosition() {
        if (this.undoCount == 0) {
            this.clearPosition();
        } else {
            MementoItem item = this.undoStack.get(this.undoCount - 1);
            this.position.index = this.undoCount;
            this.position.itemId = item.getIdentifier();
        }
    }

    public void clearPosition() {
        this.position.index = 0;
        this.position.itemId = null;
    }

    /**
     * A snapshot of the page starts: the current top becomes the saved position.
     */
    public synchronized void suspend() {
        updatePosition();
    }

    /**
     * Saves the queued items now instead of on the saver's next pass.
     */
    public void store() {
        this.saver.saveReadyItems();
    }

    /**
     * The snapshot failed, so the page no longer counts as saved.
     */
    public synchronized void restore() {
        clearPosition();
    }

    public boolean isAtSavedPosition() {
        boolean result = false;
        // The page counts as saved when the undo count equals the recorded index and the top item
        // matches. With both at 0, nothing has been pushed since the position was cleared. The ==
        // compares String references; itemId was copied from an identifier field, so it matches
        // when the top is the recorded item.
        if (this.position.index == this.undoCount) {
            if (this.undoCount == 0) {
                result = true;
            } else {
                MementoItem item = this.undoStack.get(this.undoCount - 1);
                result = this.position.itemId == item.identifier;
            }
        }
        return result;
    }

    /**
     * Empties both stacks and hands the cache directory to MementoItem.clearCache. The saved
     * position is left unchanged, and items already queued in the saver stay queued.
     */
    public void clear() {
        this.undoCount = 0;
        this.undoStack.clear();
        this.redoCount = 0;
        this.redoStack.clear();
        MementoItem.clearCache();
    }

    /**
     * After this, the stacks are null, so any later push, undo or redo throws. The saver still
     * drains its queue before stopping, until a pass saves nothing.
     */
    public void release() {
        this.loader.interrupt();
        this.loader = null;
        this.saver.interrupt();
        this.saver = null;
        this.undoStack = null;
        this.redoStack = null;
    }

    /**
     * Entries above undoCount, left by earlier undos, are removed before the new item goes on top.
     * For example, with stack size 5 and undoCount 3, indexes 3 and 4 are dropped.
     */
    public synchronized void pushUndo(MementoItem item, boolean clearRedo) {
        if (this.undoCount < this.undoStack.size()) {
            Iterator<MementoItem> iterator = this.undoStack.listIterator(this.undoCount);
            while (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }

        this.undoStack.add(item);
        this.undoCount++;

        if (undoCount > 0) {
            lastState = MementoState.MS_UNDO_AVAILABLE;
            notifyState(lastState);
        } else {
            lastState = MementoState.MS_UNDO_UNAVAILABLE;
            notifyState(lastState);
        }

        // Redo entries are dropped only when clearRedo is true and some exist; only then is
        // MS_REDO_UNAVAILABLE sent.
        if (clearRedo && this.redoCount != 0) {
            this.redoCount = 0;
            this.redoStack.clear();
            lastState = MementoState.MS_REDO_UNAVAILABLE;
            notifyState(lastState);
        }
        this.saver.enqueue(item);
    }

    public synchronized void pushRedo(MementoItem item) {
        this.redoStack.add(item);
        this.redoCount++;

        if (redoCount > 0) {
            lastState = MementoState.MS_REDO_AVAILABLE;
            notifyState(lastState);
        } else {
            lastState = MementoState.MS_REDO_UNAVAILABLE;
            notifyState(lastState);
        }

        this.saver.enqueue(item);
    }

    /**
     * Applies the item to the page at once on the calling thread, then queues it for saving;
     * neither stack changes.
     */
    public void apply(MementoItem item) {
        this.page.applyMemento(item);
        this.saver.enqueue(item);
    }

    /**
     * Unlike restore(), which clears the saved position, this overload only replaces the loader's
     * pending pair. The loader loads it within about a second and then posts MA_RESTORE.
     */
    public void restore(MementoItem item) {
        this.loader.setPending(item, MementoAction.MA_RESTORE);
    }

    /**
     * The counter goes down, but the item stays in undoStack; redo raises the counter again, and
     * the redo list is filled separately through pushRedo.
     */
    public synchronized void undo() {
        if (this.undoCount == 0) {
            return;
        }
        this.undoCount--;
        MementoItem item = this.undoStack.get(this.undoCount);

        if (undoCount == 0) {
            notifyState(MementoState.MS_UNDO_UNAVAILABLE);
        } else {
            notifyState(MementoState.MS_UNDO_AVAILABLE);
        }

        // Items that answer isReleasable are reloaded synchronously here, under the manager's lock
        // on the calling thread. A failed load is swallowed, and the action is still posted.
        if (item.isReleasable()) {
            try {
                item.load();
            } catch (Exception ignore) {
                // FIXME give some notification
            }
        }
        this.notifyAction(item, MementoAction.MA_UNDO);
    }

    public synchronized void redo() {
        if (this.redoCount == 0) {
            return;
        }
        // Raising the count makes the entry at the old count in undoStack live again; the item
        // taken from redoStack is a separate object.
        this.undoCount++;

        if (undoCount == 0) {
            notifyState(MementoState.MS_UNDO_UNAVAILABLE);
        } else {
            notifyState(MementoState.MS_UNDO_AVAILABLE);
        }

        this.redoCount--;
        // Takes the most recently pushed redo item, so redo items come back in reverse push order.
        MementoItem item = this.redoStack.remove(this.redoCount);

        if (redoCount == 0) {
            notifyState(MementoState.MS_REDO_UNAVAILABLE);
        } else {
            notifyState(MementoState.MS_REDO_AVAILABLE);
        }

        if (item.isReleasable()) {
            try {
                item.load();
            } catch (Exception ignore) {
                // FIXME give some notification
            }
        }
        this.notifyAction(item, MementoAction.MA_REDO);
    }

    public synchronized MementoState getUndoState() {
        return this.undoCount == 0
                ? MementoState.MS_UNDO_UNAVAILABLE
                : MementoState.MS_UNDO_AVAILABLE;
    }

    /**
     * The answer depends on whether undoStack holds entries above undoCount, not on redoCount.
     */
    public synchronized MementoState getRedoState() {
        return this.undoCount == this.undoStack.size()
                ? MementoState.MS_REDO_UNAVAILABLE
                : MementoState.MS_REDO_AVAILABLE;
    }

    /**
     * The old reference is cleared before being replaced. Passing null leaves a reference whose
     * get returns null, which turns notifications off.
     */
    public void setListener(MementoListener listener) {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Posts to the main looper, so the listener runs later on the main thread rather than on the
     * caller's stack.
     */
    private void notifyState(MementoState state) {
        if (listenerRef != null) {
            MementoListener listener = listenerRef.get();
            if (listener != null) {
                mainHandler.post(new StateNotifyTask(this, listener, state));
            }
        }
    }

    /**
     * Package-visible so that LoaderThread can post its load results through the same path.
     */
    void notifyAction(MementoItem item, MementoAction action) {
        if (listenerRef != null) {
            MementoListener listener = listenerRef.get();
            if (listener != null) {
                mainHandler.post(new ActionNotifyTask(this, listener, item, action));
            }
        }
    }
}
