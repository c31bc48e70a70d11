/*
 * Supplies the seven vertices of a right-pointing arrow for the base view to fill and stroke, and
 * recomputes them from the view's size whenever it changes.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.graphics.PointF;

import com.brivirel.notepad.smart.ImageImportParams;

public class ArrowShapeView extends BaseShapeView {
	public ArrowShapeView(Context context, ImageImportParams item) {
		super(context, item);
		initPaints();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		initPaints();
	}

	/**
	 * The constructor call runs while width and height are still 0. For a 300x300 view the points
	 * are (99,30), (99,99), (30,99), (30,198), (99,198), (99,270) and the tip (270,150).
	 */
	private void initPaints() {
		points = new PointF[] { new PointF(width * 0.33f, 30), new PointF(width * 0.33f, height * 0.33f),
				new PointF(30, height * 0.33f), new PointF(30, height * 0.66f), new PointF(width * 0.33f, height * 0.66f),
				new PointF(width * 0.33f, height - 30), new PointF(width - 30, height / 2) };
	}
}
