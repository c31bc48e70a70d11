/*
 * Hands the binder delivered by a service connection callback to a waiting caller through a
 * one-slot blocking queue. getBinder blocks until onServiceConnected has queued the binder, and
 * each instance serves only one getBinder call.
 */
package com.brivirel.appmessages.advertising;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class AdServiceConnection implements ServiceConnection {
	boolean used = false;
	private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			this.binderQueue.put(service);
		} catch (InterruptedException e) {
			;
		}

	}

	public void onServiceDisconnected(ComponentName name) {
	}

	public IBinder getBinder() throws InterruptedException {
		// A second call throws because the single queued binder was already taken, so each bind
		// needs a new connection object.
		if (this.used) {
			throw new IllegalStateException();
		} else {
			this.used = true;
			return this.binderQueue.take();
		}
	}
}
