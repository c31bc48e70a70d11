/*
 * Queued runnable that launches the message activity with its saved intent through the manager.
 */
package com.brivirel.appmessages;

import android.content.Intent;

class ShowActivityTask implements Runnable {

	final AppMessagesManager manager;
	final Intent intent;

	ShowActivityTask(AppMessagesManager manager, Intent intent) {
		this.manager = manager;
		this.intent = intent;
	}

	@Override
	public void run() {
		manager.startMessageActivity(intent);
	}

}
