/*
 * Turns a view's raw touch events into drag callbacks for subclasses. ACTION_DOWN records the time
 * and both view-local and screen coordinates, and asks canStartDrag whether a drag may begin. A
 * quick following ACTION_MOVE calls onDragStart, and each move after that calls onDrag. UP and
 * CANCEL call onDragEnd. The fields carry this gesture state from one event to the next.
 */
package com.brivirel.notepad.view.drag;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.util.ViewUtils;

public abstract class TouchDragListener implements View.OnTouchListener {
	private long downTime;
	private float downX, downY;
	private float downRawX, downRawY;
	private boolean dragAllowed;
	private boolean dragging;
	private View offsetView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		getScreenOffset(event);

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				dragging = false;
				// stash down
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				downX = event.getX();
				downY = event.getY();
				dragAllowed = canStartDrag(v, event);
				// Returning true on down claims the gesture, so the later move and up events come
				// to this listener.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onDragEnd(v, event);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Drag starts only on a move within 300 ms of the down event
				if (System.currentTimeMillis() - downTime < 300 && dragAllowed && !dragging) {
					dragging = true;
					onDragStart(v, event);
				}
				if (dragging) {
					// Local movement is divided by the view's total scale: with a scale of 2 and a
					// 40-pixel move in x, delta.x is 20.
					Point p = new Point((int)((event.getX() - downX) / ViewUtils.getTotalScaleX(v)),
							(int)((event.getY() - downY) / ViewUtils.getTotalScaleY(v)));
					return onDrag(v, event, new PointF(event.getRawX(), event.getRawY()), new PointF(downRawX, downRawY), p);
				}
		}
		return true;
	}

	private int[] getScreenOffset(MotionEvent event) {
		int[] offset = new int[2];
		if (offsetView != null) {
			offsetView.getLocationOnScreen(offset);
			offset[0] = -offset[0];
			offset[1] = -offset[1];
		}
		offset[0] += (int)event.getRawX();
		offset[1] += (int)event.getRawY();
		return offset;
	}

	public void onDragStart(View v, MotionEvent event) {
	}

	public void onDragEnd(View v, MotionEvent event) {
	}

	public abstract boolean onDrag(View v, MotionEvent event, PointF screenPoint,
			PointF downScreenPoint, Point delta);

	public boolean canStartDrag(View v, MotionEvent event) {
		return true;
	}

	public void setOffsetView(View view) {
		offsetView = view;
	}
}
