/*
 * Rebuilds the owner's settings dialog when run, as scheduled by reopenDialogLater.
 */
package com.brivirel.notepad.smart;

class RefreshTask implements Runnable {

	final ImageLayer owner;

	RefreshTask(ImageLayer imagelayer) {
		owner = imagelayer;
	}

	@Override
	public void run() {
		owner.refresh();
	}
}
