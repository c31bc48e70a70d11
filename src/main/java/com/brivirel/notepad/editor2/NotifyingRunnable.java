package com.brivirel.notepad.editor2;

import com.brivirel.notepad.device.Logger;

class NotifyingRunnable implements Runnable {

	final NoteEditorView editor;
	final Runnable task;
	final Object lock;
	NotifyingRunnable(NoteEditorView editor, Runnable task, Object lock) {
		this.editor = editor;
		this.task = task;
		this.lock = lock;
	}

	@Override
	public void run() {
		// An Exception from the task is logged and swallowed, so notify and runDone still happen;
		// an Error propagates and skips them.
		try {
		    task.run();
		} catch (Exception e) {
		    Logger.error(getClass(), e);
		}
		synchronized(lock) {
			Logger.debug(NoteEditorView.class,
					"notify, tID = " + Thread.currentThread().getId());
			lock.notify();

			editor.runDone = true;
		}
	}
}
