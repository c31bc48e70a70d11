/*
 * Runnable posted by ActivityPasscode after a full entry; it empties every PIN slot and resets
 * digitCount, so typing starts again at the first slot.
 */
package com.brivirel.notepad.activity;

class PasscodeClearTask
        implements Runnable {
    final ActivityPasscode activity;
    PasscodeClearTask(ActivityPasscode activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.digitCount = 0;
        for (int i = 0; i < this.activity.pinIds.length; i++) {
            this.activity.pinViews[i].clearDigit();
        }
    }
}
