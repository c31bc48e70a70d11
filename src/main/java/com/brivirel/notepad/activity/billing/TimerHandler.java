/*
 * Runs a RepeatingTimer's tick on the thread whose Looper created the handler, then reposts the
 * message to keep a fixed period.
 */
package com.brivirel.notepad.activity.billing;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TimerHandler extends Handler {
     static final int TIMER_MSG = 1;
     final RepeatingTimer owner;

     TimerHandler(RepeatingTimer owner) {
         super();
         this.owner = owner;
     }

     @Override
     public void handleMessage(Message msg) {
         synchronized(owner) {
             final long start = SystemClock.elapsedRealtime();
             owner.onTick();
             // With delayMillis 1000 and a 2500 ms tick, delay is -1500 and the loop raises it to
             // 500, so missed ticks are skipped.
             long delay = start + owner.delayMillis - SystemClock.elapsedRealtime();
             // skip the ticks that have already been missed
             while (delay < 0) {
                 delay += owner.delayMillis;
             }
             sendMessageDelayed(obtainMessage(TIMER_MSG), delay);
         }
     }

 }
