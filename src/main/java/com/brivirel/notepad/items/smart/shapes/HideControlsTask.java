/*
 * A Runnable that, when run, asks its owner to hide the settings button.
 */
package com.brivirel.notepad.items.smart.shapes;

class HideControlsTask implements Runnable {
	final SmartObjectView owner;

	HideControlsTask(SmartObjectView owner) {
		this.owner = owner;
	}

	public void run() {
		owner.hideSettingsButton();
	}
}
