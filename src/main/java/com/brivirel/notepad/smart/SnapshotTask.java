/*
 * Commits the selected shape so it is removed before the layer's drawing cache is built and handed
 * to getSnapshot; runs on the main thread.
 */
package com.brivirel.notepad.smart;

class SnapshotTask implements Runnable {
    final ImageLayer owner;

    SnapshotTask(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    @Override
    public void run() {

        owner.commitSelected();

        owner.buildDrawingCache();
        owner.snapshot = owner.getDrawingCache();
    }
}
