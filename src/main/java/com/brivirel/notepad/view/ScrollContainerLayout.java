/*
 * Container that pans and zooms its content with one- and two-finger gestures and a vertical seek
 * bar, and reports each change to ScrollListeners. Once the inner content layout exists, views
 * added to the container go into it. translateX, scrollY, scale and the pivot are shared with
 * TouchGestureListener and ScrollBarChangeListener, which change them and then call
 * applyTransform. applyTransform applies scale and pivot, clamps the offsets against the on-screen
 * rectangles of content and viewport, scrolls the content, resizes the seek bar and notifies
 * listeners. Touch events go to the gesture detector first, and events it does not consume are
 * passed to children, held back briefly after a down.
 */
package com.brivirel.notepad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device2.Orientation;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.utils.TwoFingerGestureDetector;
import com.brivirel.notepad.view.utils.GestureListener;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ScrollContainerLayout extends RelativeLayout implements ScrollCallback {

	private InterceptableRelativeLayout interceptLayout;

	private ViewGroup touchProcessLayout;

	// events arriving shortly after ACTION_DOWN are held back until the gesture detector decides
	private Queue<MotionEvent> pendingEvents = new LinkedBlockingQueue<MotionEvent>();
	/**
	 * Wall-clock milliseconds of the last ACTION_DOWN, which opens the 10 ms hold window.
	 */
	private long lastDownTime;

	private VerticalSeekBar verticalScrollBar;

	ViewGroup contentLayout;
	private ViewGroup backContentLayout;

	private TwoFingerGestureDetector gestureDetector;

	/**
	 * Pivot of the content layout's scaling; onSizeChanged keeps it within the container's size.
	 */
	float pivotX, pivotY;
	/**
	 * Offsets in scaled screen pixels; applyTransform divides them by scale before scrolling the
	 * content layout.
	 */
	float translateX, scrollY;
	private float anchorX, anchorY;
	/**
	 * TouchGestureListener keeps the scale between 1 and 2.
	 */
	float scale = 1;

	/**
	 * Screen rectangles refreshed by updateRects: the content layout's first child and this
	 * container.
	 */
	Rect contentRect = new Rect();
	Rect viewportRect = new Rect();

	private ArrayList<ScrollListener> scrollListeners;

	/**
	 * Read by the gesture and seek bar listeners to zero or ignore movement on a disabled axis.
	 */
	boolean verticalEnabled = true;
	boolean horizontalEnabled = true;

	private boolean keyboardShown;
	/**
	 * The bar's bottom margin as laid out at init, restored when the keyboard hides.
	 */
	private int savedBottomMargin;
	private SeekBar.OnSeekBarChangeListener seekBarListener = new ScrollBarChangeListener(this);

	private GestureListener gestureListener = new TouchGestureListener(this);

	public ScrollContainerLayout(Context context) {
		super(context);
		scrollListeners = new ArrayList<ScrollListener>();
		initViews();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		setWillNotDraw(false);
		// Inflation attaches children while contentLayout is still null, so the addView overrides
		// fall through to super.
		inflate(getContext(), R.layout.scroll_container, this);

		interceptLayout = (InterceptableRelativeLayout) findViewById(R.id.touch_intercept_layout);
		touchProcessLayout = (ViewGroup) findViewById(R.id.touch_process_layout);
		interceptLayout.setInterceptTouchEvents(true);

		backContentLayout = (ViewGroup) findViewById(R.id.back_content);
		contentLayout = (ViewGroup) findViewById(R.id.content);
		contentLayout.setWillNotDraw(false);
		backContentLayout.setWillNotDraw(false);
		interceptLayout.setWillNotDraw(false);

		gestureDetector = new TwoFingerGestureDetector(getContext(), gestureListener);

		verticalScrollBar = (VerticalSeekBar) findViewById(R.id.vertical_scroll);
		verticalScrollBar.setOnSeekBarChangeListener(seekBarListener);

		// Saved before any keyboard adjustment so that a later restore returns to the layout's
		// value, or -1 without margin params.
		saveScrollBarMargin();
		updateScrollBarVisibility();

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContentBackgroundColor(int color) {
		contentLayout.setBackgroundColor(color);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			lastDownTime = System.currentTimeMillis();
		}

		if (gestureDetector.onTouchEvent(ev)) {
			if (!pendingEvents.isEmpty()) {
				pendingEvents.clear();
				// Once the detector takes over, held events are dropped, and children get a cancel
				// built from this event.
				super.dispatchTouchEvent(ViewUtils.makeCancelEvent(ev));
			}
			return true;
		} else {
			// Non-final events within 10 ms of a down are held; obtain copies the event, because
			// the caller may reuse the one passed in.
			if (System.currentTimeMillis() - lastDownTime < 10 && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
				pendingEvents.add(MotionEvent.obtain(ev));
				return true;
			} else {
				// Held events go out in arrival order before the current one, so children see the
				// touch sequence in order.
				flushPendingEvents();
				return super.dispatchTouchEvent(ev);
			}
		}
	}

	private void flushPendingEvents() {
		while (!pendingEvents.isEmpty()) {
			super.dispatchTouchEvent(pendingEvents.remove());
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateScrollBarVisibility();
		// Re-clamps the offsets, since the viewport may have changed shape.
		applyTransform();
	}

	private void updateScrollBarVisibility() {
		Orientation orientation = DeviceInfo.getInstance().getOrientation();
		// The seek bar is shown only in landscape.
		if (orientation == Orientation.LANDSCAPE) {
			verticalScrollBar.setVisibility(VISIBLE);
		} else {
			verticalScrollBar.setVisibility(GONE);
		}
		updateScrollBarMargin();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the pivot inside the new bounds before re-clamping.
		if (pivotY > h)
			pivotY = h;
		if (pivotX > w)
			pivotX = w;
		applyTransform();
	}

	public void setKeyboardShown(boolean shown) {
		keyboardShown = shown;
		updateScrollBarMargin();
	}

	private void updateScrollBarMargin() {
		if (keyboardShown)
			applyKeyboardMargin();
		else
			restoreScrollBarMargin();

		// Posted so that the transform and scroll bar update after the margin change has been laid
		// out.
		post(new TransformRunnable(this));
	}

	private void applyKeyboardMargin() {
		// A bottom margin of -20 dp while the keyboard is shown.
		setVerticalScrollBottomMargin(ViewUtils.dpToPx(-20.0F));
	}

	private void restoreScrollBarMargin() {
		setVerticalScrollBottomMargin(savedBottomMargin);
	}

	private void saveScrollBarMargin() {
		savedBottomMargin = getVerticalScrollBottomMargin();
	}

	private MarginLayoutParams getMarginParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params instanceof MarginLayoutParams) {
			return (MarginLayoutParams) params;
		}
		return null;
	}

	private void setVerticalScrollBottomMargin(int margin) {
		MarginLayoutParams verticalParams = getMarginParams(verticalScrollBar);
		if (verticalParams != null) {
			verticalParams.bottomMargin = margin;
			verticalScrollBar.requestLayout();
		}
	}

	private int getVerticalScrollBottomMargin() {
		MarginLayoutParams verticalParams = getMarginParams(verticalScrollBar);
		if (verticalParams != null) {
			return verticalParams.bottomMargin;
		}
		// -1 signals that the bar has no margin layout params.
		return -1;
	}


	@Override
	public void scrollTo(float offset) {
		// Sets an absolute offset, which applyTransform then clamps to the content's range.
		scrollY = offset;
		applyTransform();
	}

	@Override
	public float getCurrentScroll() {
		return scrollY;
	}

	@Override
	public void stopScroll() {
		applyTransform();

	}

	public ScrollCallback getScrollDelegate() {
		return this;
	}

	public void setScrollEnabled(boolean horizontal, boolean vertical) {
		horizontalEnabled = horizontal;
		verticalEnabled = vertical;
	}

	protected synchronized void updateRects() {
		// Requires the content layout to have at least one child.
		contentRect = ViewUtils.getScreenRect(contentLayout.getChildAt(0));
		viewportRect = ViewUtils.getScreenRect(this);
	}

	private void updateScrollBar() {
		updateRects();
		// For example, content 2000 px tall and viewport 800 px give a max of 1200; content top
		// 300 px above the viewport top gives progress 300.
		int max = contentRect.height() - viewportRect.height();
		int progress = Math.round(viewportRect.top - contentRect.top);
		verticalScrollBar.setMax(max);
		verticalScrollBar.setProgress(progress);
	}

	final synchronized void applyTransform() {
		contentLayout.setScaleX(scale);
		contentLayout.setScaleY(scale);

		contentLayout.setPivotX(pivotX);
		contentLayout.setPivotY(pivotY);

		// Clamping runs after scale and pivot are set, using freshly read rectangles.
		clampTranslation();

		// View scrolling works in unscaled content units, so scrollY 300 at scale 2 scrolls the
		// content by 150.
		contentLayout.scrollTo((int) (translateX / scale), (int) (scrollY / scale));

		updateScrollBar();

		for (ScrollListener listener : scrollListeners) {
			// Listeners receive the offsets negated, with the anchor values as they stand.
			listener.onTransformChanged(scale, pivotX, pivotY, anchorX, anchorY, -translateX, -scrollY);
		}

	}

	private synchronized void clampTranslation() {
		updateRects();
		if (contentRect.width() > viewportRect.width()) {
			if (translateX > 0) {
				// Closes any gap at an edge, e.g. viewport right 1080 and content right 1000 move
				// translateX back by 80.
				translateX -= Math.max(0, viewportRect.right - contentRect.right);
			} else {
				translateX += Math.max(0, contentRect.left - viewportRect.left);
			}
		} else {
			// Content no wider than the viewport stays centered and cannot pan sideways.
			pivotX = viewportRect.centerX();
			contentLayout.setPivotX(pivotX);
			translateX = 0;
		}
		if (contentRect.height() > viewportRect.height()) {
			if (scrollY >= 0) {
				// Caps scrolling at how far the content extends past the viewport, e.g. scale 1,
				// current scroll 0, content bottom 1500 and viewport bottom 1000 cap scrollY at
				// 500.
				scrollY = Math.min(scrollY, contentLayout.getScrollY() * scale + (contentRect.bottom - viewportRect.bottom));
			} else {
				scrollY = Math.max(scrollY, contentLayout.getScrollY() * scale + (contentRect.top - viewportRect.top));
			}
		} else {
			// Content that fits vertically cannot scroll.
			scrollY = 0;
		}
	}

	public void addScrollListener(ScrollListener listener) {
		// Duplicate registrations are ignored.
		if (!scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	public void forwardTouchEvent(MotionEvent event) {
		// Bypasses the gesture detector and the hold queue.
		touchProcessLayout.dispatchTouchEvent(event);
	}

	public void setCustomOnTouchListener(View.OnTouchListener listener) {
		interceptLayout.setOnTouchListener(listener);
	}

	public void addBackContent(View view) {
		backContentLayout.addView(view);
	}

	@Override
	public void addView(View view) {
		// Routes external children into the content layout so that they are panned and zoomed.
		if (contentLayout != null) {
			contentLayout.addView(view);
		} else {
			super.addView(view);
		}
	}

	@Override
	public void addView(View child, int index) {
		if (contentLayout != null) {
			contentLayout.addView(child, index);
		} else {
			super.addView(child, index);
		}

	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (contentLayout != null) {
			contentLayout.addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public void addView(View child, int width, int height) {
		if (contentLayout != null) {
			contentLayout.addView(child, width, height);
		} else {
			super.addView(child, width, height);
		}
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (contentLayout != null) {
			contentLayout.addView(child, params);
		} else {
			super.addView(child, params);
		}
	}

	public Rect getContainerRect() {
		// Returns the rectangle from the latest updateRects, not a new measurement.
		return contentRect;
	}

}
