/*
 * Caches the message's primary image through ImageCache on a worker thread, which requires
 * ImageCache.init beforehand, and logs the elapsed milliseconds. A failure only sets the shared
 * flag to true, so tasks sharing one flag report failure if any of them fails.
 */
package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

class PrimaryImageTask implements Runnable {
    final CampaignLoader loader;
    final CampainMessage message;
    final AtomicBoolean failed;

    PrimaryImageTask(CampaignLoader loader, CampainMessage message, AtomicBoolean failed) {
        this.loader = loader;
        this.message = message;
        this.failed = failed;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        if (!ImageCache.getInstance().cacheImage(this.message.primaryImage.url)) {
            this.failed.set(true);
        }

        this.loader.manager.log("image time 1: " + (System.currentTimeMillis() - startTime));
    }
}
