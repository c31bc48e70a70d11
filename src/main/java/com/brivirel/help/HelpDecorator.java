/*
 * Default colors for the help screen: dark gray header and footer, white middle; each method
 * styles one part and can be overridden on its own.
 */
package com.brivirel.help;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Styles the three parts of the help screen once BaseActivityHelp has built them. Apps extend it
 * to restyle a part.
 */
public class HelpDecorator {

    protected final Context context;

    public HelpDecorator(Context context) {
        this.context = context;
    }

    public void stylizeHeaderLayout(View layout) {
        layout.setBackgroundColor(Color.DKGRAY);
    }

    public void stylizeMiddleLayout(View middleLayout) {
        middleLayout.setBackgroundColor(Color.WHITE);
    }

    public void stylizeBottom(View footerContainer) {
        footerContainer.setBackgroundColor(Color.DKGRAY);
    }
}
