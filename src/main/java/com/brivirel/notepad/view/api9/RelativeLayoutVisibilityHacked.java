/*
 * RelativeLayout that, on releases before Honeycomb, draws neither itself nor its children unless
 * its own visibility is VISIBLE; on Honeycomb and later both draw methods pass straight through.
 */
package com.brivirel.notepad.view.api9;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutVisibilityHacked extends RelativeLayout {
    public RelativeLayoutVisibilityHacked(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RelativeLayoutVisibilityHacked(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutVisibilityHacked(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The version test comes first, so on newer releases visibility is never read here; on
        // older ones an INVISIBLE or GONE layout skips child drawing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || getVisibility() == VISIBLE) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || getVisibility() == VISIBLE) {
            super.onDraw(canvas);
        }
    }
}
