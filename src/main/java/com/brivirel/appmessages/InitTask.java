/*
 * Initializes the manager in the background while holding the initialized monitor. It prepares the
 * image cache, fetches the advertising ID once, opens preferences and checks the app revision,
 * then wakes any waiters. initialized becomes true only if the storage setup and the revision
 * check both succeed.
 */
package com.brivirel.appmessages;

import com.brivirel.appmessages.advertising.AdvertisingIdClient;

class InitTask implements Runnable {

	final AppMessagesManager manager;

	InitTask(AppMessagesManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		synchronized (manager.initialized) {
			manager.initializing = true;
			ImageCache.init(manager.context);
			if(AppMessagesManager.advertisingId == null) {
				try {
					AppMessagesManager.advertisingId = AdvertisingIdClient.getInfo(manager.context).getId();
				} catch (Exception e) {
					AppMessagesManager.advertisingId = null;
					manager.log("could not obtain advertisingId: ");
				}
			}
			try {
				manager.storage = new AppPreferences(manager, manager.messageHandler);
				manager.checkAppRevision();
				manager.initialized.set(true);
			} catch (Exception e) {
				manager.log(e.toString());
			}
			manager.initializing = false;
			manager.initialized.notifyAll();
		}
	}

}
