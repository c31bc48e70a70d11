package com.brivirel.appmessages;

/**
 * Lets loader.markShown run as a Runnable on another thread.
 */
class CampaignHolderRunnable implements Runnable {
    final CampaignLoader loader;
    final CampainHolder holder;

    CampaignHolderRunnable(CampaignLoader loader, CampainHolder holder) {
        this.loader = loader;
        this.holder = holder;
    }

    @Override
    public void run() {
        this.loader.markShown(this.holder);
    }
}
