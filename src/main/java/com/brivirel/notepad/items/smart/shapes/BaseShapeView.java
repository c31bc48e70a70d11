/*
 * Draws a closed polygon from the points array that subclasses supply: it fills the shape, then
 * strokes its outline. Colours and width are read from the shared item on every draw, so a changed
 * item shows after invalidate. Oval and line subclasses reuse these paints but draw in their own
 * onDraw.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.smart.ImageImportParams;
import com.brivirel.notepad.smart.ShapeType;

public abstract class BaseShapeView extends View {
	protected ImageImportParams smartItem;
	protected Paint strokePaint;
	protected Paint fillPaint;
	protected Path path;
	protected int height;
	protected int width;
	public PointF[] points;
	private ColorDrawable colorDrawable;

	public BaseShapeView(Context context, ImageImportParams item) {
		super(context);
		smartItem = item;
		initPaints();
	}

	/**
	 * This method is private, so a subclass method with the same name does not replace it; each
	 * one runs separately.
	 */
	private void initPaints() {
		colorDrawable = new ColorDrawable();
		path = new Path();
		fillPaint = new Paint();
		fillPaint.setColor(colorWithAlpha(smartItem.getFillColor(), smartItem.getFillAlpha()));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setStrokeWidth(smartItem.getStrokeWidth());
		strokePaint.setColor(smartItem.getLineColor());
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Oval and line shapes draw themselves in their own views
		if (smartItem.getType() == ShapeType.OVAL || smartItem.getType() == ShapeType.LINE)
			return;
		path.reset();
		strokePaint.setStrokeWidth(smartItem.getStrokeWidth());
		strokePaint.setColor(smartItem.getLineColor());
		fillPaint.setColor(colorWithAlpha(smartItem.getFillColor(), smartItem.getFillAlpha()));
		// The path starts at the first vertex, visits every vertex and closes back to the first.
		// Fill is drawn first so the stroke lies on top.
		path.moveTo(points[0].x, points[0].y);
		for (PointF p : points) {
			path.lineTo(p.x, p.y);
		}
		path.close();
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}

	/**
	 * Alpha is set after the colour because setColor resets it. An opaque colour with alpha 128
	 * comes back about half transparent.
	 */
	protected int colorWithAlpha(int color, int alpha) {
		colorDrawable.setColor(color);
		colorDrawable.setAlpha(alpha);
		return colorDrawable.getColor();
	}

	public void setSmartObjItem(ImageImportParams item) {
		smartItem = item;
		invalidate();
	}

	/**
	 * Consumes every touch that reaches this view, so none passes on to the parent's own touch
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
