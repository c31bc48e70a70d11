/*
 * Supplies an upright triangle for the base view, with the apex at the top centre and the base
 * corners at the bottom, all inset 30 pixels. The points are recomputed on each resize.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.graphics.PointF;

import com.brivirel.notepad.smart.ImageImportParams;

public class TriangleShapeView extends BaseShapeView {

	public TriangleShapeView(Context context, ImageImportParams item) {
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
		// A 201x200 view gives (100,30), (171,170) and (30,170), because width/2 uses integer
		// division.
		points = new PointF[] { new PointF(width / 2, 30), new PointF(width - 30, height - 30),
				new PointF(30, height - 30) };
	}

}
