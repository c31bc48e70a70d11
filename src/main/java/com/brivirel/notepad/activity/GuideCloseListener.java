/*
 * Click listener that finishes the ActivityGuide given to its constructor, closing the guide
 * screen.
 */
package com.brivirel.notepad.activity;

import android.view.View;

class GuideCloseListener
        implements View.OnClickListener {

    final ActivityGuide guide;

    GuideCloseListener(ActivityGuide activity) {
        guide = activity;
    }

    @Override
    public void onClick(View v) {
        this.guide.finish();
    }
}
