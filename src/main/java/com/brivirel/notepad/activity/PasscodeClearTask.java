package com.brivirel.notepad.activity;

/**
 * Runs 250 ms after a full entry. It resets digitCount, without which enterDigit would ignore
 * every further digit.
 */
class PasscodeClearTask
        implements Runnable {
    final ActivityPasscode passcode;
    PasscodeClearTask(ActivityPasscode activity) {
        this.passcode = activity;
    }
    @Override
    public void run() {
        this.passcode.digitCount = 0;
        for (int i = 0; i < this.passcode.pinIds.length; i++) {
            this.passcode.pinViews[i].clearDigit();
        }
    }
}
