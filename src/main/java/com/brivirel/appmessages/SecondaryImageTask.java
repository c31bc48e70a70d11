/*
 * Caches the message's secondary image through ImageCache on a worker thread, which requires
 * ImageCache.init beforehand, and logs the elapsed milliseconds. A failure only sets the shared
 * flag to true and never clears it, so any failing task shows up in the shared flag.
 */
package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

class SecondaryImageTask implements Runnable {
    final CampaignLoader loader;
    final CampainMessage message;
    final AtomicBoolean failed;

    SecondaryImageTask(CampaignLoader loader, CampainMessage message, AtomicBoolean failed) {
        this.loader = loader;
        this.message = message;
        this.failed = failed;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        if (!ImageCache.getInstance().cacheImage(this.message.secondaryImage.url)) {
            this.failed.set(true);
        }

        this.loader.manager.log("image time 1: " + (System.currentTimeMillis() - startTime));
    }
}
