/*
 * SeekBar shown vertically: it swaps the width and height it measures and sizes with, then rotates
 * the canvas 90 degrees when drawing. Touches are handled here rather than by SeekBar: the Y
 * position sets progress, and the stored listener gets start, change and stop callbacks from this
 * class alone. While a touch is tracked, outside setProgress calls are ignored so they cannot move
 * the thumb under the finger. A configuration change cancels the touch.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.brivirel.notepad.util.ViewUtils;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private int lastProgress = 0;
    private boolean tracking = false;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands SeekBar the swapped size, so it lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then stores the result transposed;
        // for example, a measured 300 by 40 bar becomes 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The cancel event below goes through onTouchEvent's ACTION_CANCEL branch, which clears
        // tracking so setProgress works again.
        super.onConfigurationChanged(newConfig);
        // cancelling current event in order to stop tracking touch motion
        dispatchTouchEvent(ViewUtils.makeCancelEvent());
    }

    @Override
    protected void onDraw(Canvas c) {
        // The 90 degree rotation turns the horizontal drawing downward, and translating by
        // -getWidth moves it back inside the view bounds, so progress 0 is at the top.
        c.rotate(90);
        c.translate(0, -getWidth());
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (!tracking) {
            super.setProgress(progress);
            // Recorded so that notifyProgress does not report a value set in code as a user
            // change.
            lastProgress = getProgress();
            // Reruns onSizeChanged with the current size so SeekBar recomputes its drawing for the
            // swapped dimensions after the progress changes.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // ACTION_DOWN falls through into ACTION_MOVE so the touched position is applied at
            // once.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTracking();
                    setPressed(true);
                    setSelected(true);
                    // No break!

                case MotionEvent.ACTION_MOVE:
                    // Progress is proportional to the Y offset; for example, with max 100 and
                    // height 400, a touch at y 100 gives 25.
                    super.setProgress(Math.round(getMax() * event.getY() / getHeight()));
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    notifyProgress(getProgress());
                    break;

                case MotionEvent.ACTION_UP:
                    stopTracking();
                    setPressed(false);
                    setSelected(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    stopTracking();
                    setPressed(false);
                    setSelected(false);
                    break;
            }
            // Returns true for every event while enabled, so this view keeps the whole gesture.
            return true;
        }
        return false;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // The listener is not passed to SeekBar, so all callbacks come from startTracking,
        // stopTracking and notifyProgress.
        seekBarListener = listener;
    }

    private void stopTracking() {
        tracking = false;
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(this);
        }
    }

    private void startTracking() {
        tracking = true;
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(this);
        }
    }

    private void notifyProgress(int progress) {
        if (seekBarListener != null) {
            // Only changes from the progress last reported or set are reported. lastProgress
            // starts at 0, so a first move to 0 is not reported.
            if (progress != lastProgress) {
                seekBarListener.onProgressChanged(this, progress, true);
                lastProgress = progress;
            }
        }
    }
}
