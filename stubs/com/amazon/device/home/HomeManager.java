// Stand-in for the Amazon home-screen API's HomeManager: keeps the last widget published by the app.
package com.amazon.device.home;

import android.content.Context;

public class HomeManager {
    private static HomeManager instance;

    private GroupedGridHeroWidget widget;

    private HomeManager() {
    }

    public static synchronized HomeManager getInstance(Context context) {
        if (instance == null) {
            instance = new HomeManager();
        }
        return instance;
    }

    public synchronized void updateWidget(GroupedGridHeroWidget widget) {
        if (widget == null) {
            throw new IllegalArgumentException("widget == null");
        }
        this.widget = widget;
    }

    /** The widget last passed to updateWidget, or null. */
    public synchronized GroupedGridHeroWidget getWidget() {
        return widget;
    }
}
