/*
 * Supplies four corner points, inset 30 pixels from each edge, for the base view to draw as a
 * filled and outlined rectangle. They are recomputed on every resize.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.graphics.PointF;

import com.brivirel.notepad.smart.ImageImportParams;

public class SquareShapeView extends BaseShapeView {

	public SquareShapeView(Context context, ImageImportParams item) {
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

	private void initPaints() {
		points = new PointF[] { new PointF(30, 30), new PointF(width - 30, 30),
				new PointF(width - 30, height - 30), new PointF(30, height - 30) };
	}

}
