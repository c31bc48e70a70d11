// Stand-in for the Amazon home-screen API's HeroWidgetIntent: the receiver class and data a tile tap delivers.
package com.amazon.device.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class HeroWidgetIntent {
    public static final String EXTRA_HERO_WIDGET_DATA = "com.amazon.device.home.extra.HERO_WIDGET_DATA";

    private final String className;
    private String data;

    public HeroWidgetIntent(String className) {
        this.className = className;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /** The broadcast the home screen sends to the app when the tile is tapped. */
    public Intent toIntent(Context context) {
        return new Intent().setComponent(new ComponentName(context.getPackageName(), className))
                .putExtra(EXTRA_HERO_WIDGET_DATA, data);
    }
}
