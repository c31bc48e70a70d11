/*
 * Draws one horizontal line across the middle of the view, inset 30 pixels from each side, using
 * only the stroke paint. The endpoints are recomputed whenever the view is resized.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.graphics.Canvas;

import com.brivirel.notepad.smart.ImageImportParams;

public class LineShapeView extends BaseShapeView {
	public LineShapeView(Context context, ImageImportParams item) {
		super(context, item);
		initPaints();
	}

	private float x0;
	private float x1;
	private float y0;
	private float y1;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		initPaints();
	}

	/**
	 * A 200x101 view gives a line from (30,50) to (170,50), because height/2 uses integer
	 * division.
	 */
	private void initPaints() {
		x0 = 30;
		y0 = height / 2;
		x1 = width - 30;
		y1 = height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		strokePaint.setStrokeWidth(smartItem.getStrokeWidth());
		strokePaint.setColor(smartItem.getLineColor());
		canvas.drawLine(x0, y0, x1, y1, strokePaint);
	}
}
