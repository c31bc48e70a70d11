/*
 * Draws an ellipse inset 30 pixels from every edge of the view, filled and then outlined with the
 * item's current colours and stroke width. The bounding rectangle is rebuilt on each size change.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.brivirel.notepad.smart.ImageImportParams;

public class OvalShapeView extends BaseShapeView {
	public OvalShapeView(Context context, ImageImportParams item) {
		super(context, item);
		initPaints();
	}

	private RectF oval;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		initPaints();
	}

	/**
	 * For a 200x120 view the oval spans (30,30) to (170,90).
	 */
	private void initPaints() {
		oval = new RectF(30, 30, width - 30, height - 30);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		path.reset();
		strokePaint.setStrokeWidth(smartItem.getStrokeWidth());
		strokePaint.setColor(smartItem.getLineColor());
		fillPaint.setColor(colorWithAlpha(smartItem.getFillColor(), smartItem.getFillAlpha()));
		canvas.drawOval(oval, fillPaint);
		canvas.drawOval(oval, strokePaint);
	}
}
