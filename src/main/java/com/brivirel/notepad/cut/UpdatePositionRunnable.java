/*
 * Reruns the tool's panel placement once a pre-draw pass gives it a screen rect.
 */
package com.brivirel.notepad.cut;

class UpdatePositionRunnable implements Runnable {
    final CutToolView cutTool;

    UpdatePositionRunnable(CutToolView cutTool) {
        this.cutTool = cutTool;
    }

    @Override
    public void run() {
        cutTool.updatePosition();
    }
}
