/*
 * Counts frames and, once at least one second of System.nanoTime has passed, logs the count and
 * starts counting again.
 */
package com.brivirel.notepad.paint;

import com.brivirel.notepad.device.Logger;

class FpsCounter {
    long lastTime = System.nanoTime();
    int frameCount = 0;

    public void countFrame() {
        frameCount++;
        if (System.nanoTime() - lastTime >= 1000000000l) {
            Logger.debug("FPSCounter", "fps: " + frameCount);
            frameCount = 0;
            lastTime = System.nanoTime();
        }
    }
}
