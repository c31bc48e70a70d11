/*
 * Wraps a content view with an overlay that holds a draggable slider and a protect surface. The
 * slider's offset is kept in translationY and set by TranslationTask, which each size change
 * posts, and by tryShow. The static targetHeight, shared by all instances and cleared on
 * configuration change, decides where the slider appears on first show. While the overlay is
 * visible, every touch is intercepted and passed to a DragHelper that knows the content, the
 * surface and the slider. setXFraction places the whole layout horizontally as a fraction of its
 * width.
 */
package com.brivirel.notepad.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.view.drag.TouchDragListener;
import com.brivirel.notepad.view.utils.DragHelper;
import com.nineoldandroids.view.ViewHelper;

@SuppressWarnings("NullableProblems")
public class WristProtectLayout extends RelativeLayout {

    /**
     * -1 means no target is set; tryShow needs one.
     */
    static int targetHeight = -1;

    private ImageView slider;
    private View sliderPanel;

    private DragHelper dragHelper;
    private TouchDragListener sliderListener = new SliderDragListener(this);

    private int layoutWidth;
    /**
     * Stays -1 until the first onSizeChanged, and setSliderOffset does nothing before then.
     */
    protected int layoutHeight = -1;

    /**
     * Lets tryShow succeed at most once per instance.
     */
    private boolean firstShow = true;

    boolean allowVisibility = true;
    /**
     * Slider offset in pixels from the top of the layout.
     */
    int translationY;
    float xFraction;
    View protectSurface;
    View protectLayout;
    private View content;

    public WristProtectLayout(View content) {
        super(content.getContext());
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.content = content;
        addView(content);

        setupViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        setWillNotDraw(false);
        dragHelper = new DragHelper();
        dragHelper.setContainer(this);
        protectLayout = inflate(getContext(), R.layout.wrist_protect, null);
        // Added after the content, so the overlay is drawn above it.
        addView(protectLayout);

        slider = (ImageView) findViewById(R.id.slider);
        sliderPanel = findViewById(R.id.slider_panel);
        sliderPanel.setWillNotDraw(false);
        protectSurface = findViewById(R.id.protect_surface);

        dragHelper.registerView(content, 2);
        dragHelper.registerView(protectSurface, 1);
        dragHelper.registerView(slider, 0);

        slider.setOnTouchListener(sliderListener);
        sliderListener.setOffsetView(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Cleared so the new orientation does not reuse the old target.
        targetHeight = -1;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the overlay is visible, children get no touches and onTouchEvent handles them.
        return protectLayout.getVisibility() == VISIBLE;
    }

    @SuppressLint("NewApi")
    final boolean tryShow() {
        // Needs both a target and a measured height, e.g. target 600 on a 1000 px layout puts the
        // slider at 600 and shows the overlay.
        if (firstShow && targetHeight != -1 && layoutHeight != -1) {
            setSliderOffset(targetHeight);
            firstShow = false;
            setVisible(true);
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.onTouchEvent(event);
        // Always claims the event so the rest of the gesture keeps arriving.
        return true;
    }

    @SuppressLint("NewApi")
    private void postTranslation(final int y) {
        // Runs after the current layout pass, when the slider's height is known.
        post(new TranslationTask(this, y));
        invalidate();
    }

    @SuppressLint("NewApi")
    protected void setSliderOffset(int offset) {
        if (layoutHeight == -1) return;
        // Clamps to the layout, e.g. height 1000 and slider 80 turn 1200 into 920 and -5 into 0.
        translationY = Math.min(layoutHeight - slider.getHeight(), Math.max(0, offset));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            protectSurface.setTranslationY(translationY);
            sliderPanel.setTranslationY(translationY);
        } else {
            // Before Honeycomb only the slider panel is moved.
            ViewHelper.setY(sliderPanel, translationY);
        }
    }

    @SuppressLint("NewApi")
    public void setVisible(boolean show) {
        // Deferred through a posted task instead of changing visibility at once.
        post(new SetVisibleTask(this, show));
    }

    @SuppressLint("NewApi")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutWidth = w;
        // For example, target 600 and h 1000 give 600, while no target gives 1000.
        int y = targetHeight != -1 ? Math.min(targetHeight, h) : h;
        layoutHeight = h;
        postTranslation(y);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public static void resetTargetHeight() {
        targetHeight = -1;
    }

    public void setAllowVisibility(boolean visibility) {
        allowVisibility = visibility;
    }

    public float getXFraction() {
        return xFraction;
    }

    public void setXFraction(float fraction) {
        xFraction = fraction;
        // For example, width 1080 and fraction 0.5 place the layout at x 540.
        ViewHelper.setX(this, (layoutWidth * fraction));
    }

}
