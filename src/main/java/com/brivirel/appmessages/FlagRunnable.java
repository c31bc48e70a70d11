package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets loader.onImageTimeout run as a Runnable, for example on another thread.
 */
class FlagRunnable implements Runnable {
    final CampaignLoader loader;
    final AtomicBoolean flag;

    FlagRunnable(CampaignLoader loader, AtomicBoolean flag) {
        this.loader = loader;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.loader.onImageTimeout(this.flag);
    }
}
