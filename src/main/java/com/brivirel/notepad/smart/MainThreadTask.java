/*
 * Runs a task on the main thread for runOnMainThreadAndWait, then wakes the waiting caller.
 */
package com.brivirel.notepad.smart;

import com.brivirel.notepad.device.Logger;

class MainThreadTask implements Runnable {
    final ImageLayer owner;
    final Object lock;
    final Runnable task;

    MainThreadTask(ImageLayer imagelayer, Runnable user_task, Object lock_object) {
        owner = imagelayer;
        task = user_task;
        lock = lock_object;
    }

    @Override
    public void run() {
        // Exceptions from the task are logged and swallowed so the waiter is always notified;
        // callbackDone is set under the lock so a caller that locks later skips waiting.
        try {
            task.run();
        } catch (Exception e) {
            Logger.error(getClass(), e);
        }

        synchronized (lock) {
            Logger.debug(ImageLayer.class, "notify, tID = " + Thread.currentThread().getId());
            lock.notify();
            owner.callbackDone = true;
        }
    }
}
