package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets loader.processFlag run as a Runnable, for example on another thread.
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
        this.loader.processFlag(this.flag);
    }
}
