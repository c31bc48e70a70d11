/*
 * Thread whose interrupt first sets a volatile stopped flag, so subclass loops see the stop
 * request even when no sleep was interrupted.
 */
package com.brivirel.notepad.data.memento;

class StoppableThread
        extends Thread
{

    // fields

    protected volatile boolean stopped = false;

    final UndoManager outer;

    // construction

    protected StoppableThread( UndoManager outer )
    {
        super();
        this.outer = outer;
    }


    // overrides

    @Override
    public void interrupt()
    {
        this.stopped = true;
        super.interrupt();
    }

}
