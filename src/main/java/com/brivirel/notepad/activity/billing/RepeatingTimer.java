package com.brivirel.notepad.activity.billing;

import android.annotation.SuppressLint;
import android.os.Handler;

/**
 * Time provider class
 * Exposes callback {@link #onTick()},
 * and gets started {@link #schedule} with defined {@code delayMillis}
 *
 */
public abstract class RepeatingTimer {

    /**
     * The handler binds to the creating thread's Looper, so construct the timer on a Looper
     * thread; ticks run there.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new TimerHandler(this);

    final long delayMillis;

    public RepeatingTimer(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Run timer
     *
     * @return current instance with timer scheduled
     */
    public final synchronized RepeatingTimer schedule() {
		// Each call queues another message, and each message reschedules itself, so calling twice
		// runs two tick chains.
		handler.sendMessageDelayed(handler.obtainMessage(TimerHandler.TIMER_MSG), delayMillis);
        return this;
    }

    /**
     * Cancel timer actions completely
     */
    public final void cancel() {
        handler.removeMessages(TimerHandler.TIMER_MSG);
    }

    /**
     * Called every {@code delayMillis} once the timer is scheduled
     */
    public abstract void onTick();
}
