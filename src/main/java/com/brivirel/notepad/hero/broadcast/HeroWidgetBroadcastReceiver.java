/*
 * Receives taps on hero widget entries and opens ActivityNotePadGrid with the tapped entry's data
 * string as its MODE extra. A static timestamp drops broadcasts that arrive within 2000 ms of the
 * last accepted one. withNewTask adds the flags needed to start the activity from a receiver.
 */
package com.brivirel.notepad.hero.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.notepad.activity.ActivityNotePadGrid;

public class HeroWidgetBroadcastReceiver extends BroadcastReceiver {
    private static long minReceiveInterval = 2000;
    private static long lastReceiveTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The window is shared by all instances and starts at 0, so the first broadcast always
        // passes. For example, after a broadcast accepted at 10000 ms, one at 11500 is dropped and
        // one at 12000 passes. The time is recorded even if the data then turns out to be invalid.
        if (System.currentTimeMillis() - lastReceiveTime >= minReceiveInterval) {
            lastReceiveTime = System.currentTimeMillis();
            String widgetData = null;
            if (null != intent)
                widgetData = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");

            // Only the three strings that HeroWidgetUtil puts into its entries open the activity;
            // null or any other value is ignored.
            if (null != widgetData && (widgetData.equals("NEW_NOTE") || widgetData.equals("LATEST_NOTES") || widgetData.equals("NEW_PAGE"))) {
                Intent gridModeIntent = new Intent(context, ActivityNotePadGrid.class);
                gridModeIntent.putExtra("MODE", widgetData);
                context.startActivity(withNewTask(gridModeIntent));
            }
        }
    }


    /**
     * NEW_TASK is required to start an activity from a non-Activity context. CLEAR_TOP together
     * with SINGLE_TOP reuses a running grid activity instead of stacking another one.
     */
    private Intent withNewTask(Intent intent) {
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
