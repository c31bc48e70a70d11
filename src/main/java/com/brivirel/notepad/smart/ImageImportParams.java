/*
 * Holds position, size, rotation, colors, stroke width and shape type for one shape, starting from
 * a resource-defined default size at the origin. ImageLayer keeps one instance as a style template
 * and copies it for each new shape, so colors and stroke width carry over while geometry starts
 * fresh.
 */
package com.brivirel.notepad.smart;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;

public class ImageImportParams {
	/**
	 * Copies only line color, stroke width, fill color and fill alpha; type, rotation, center and
	 * id fall back to their defaults and the rectangle is rebuilt at default size.
	 */
	public ImageImportParams(ImageImportParams oldParams) {
		mLineColor = oldParams.getLineColor();
		mStrokeWidth = oldParams.getStrokeWidth();
		mFillColor = oldParams.getFillColor();
		mFillAlpha = oldParams.getFillAlpha();
		mItemRect = createDefaultRect();
	}

	public ImageImportParams() {
		mItemRect = createDefaultRect();
	}

	public ImageImportParams(ShapeType newType) {
		mItemRect = createDefaultRect();
		type = newType;
	}

	/**
	 * Reads the default size from dimension resources through the application singleton,
	 * truncating the pixel values to int, and anchors the rectangle at 0,0.
	 */
	private Rect createDefaultRect() {
        Resources res = NotepadApplication.getInstance().getResources();
		int width = (int) res.getDimension(R.dimen.smart_item_default_width);
		int height = (int) res.getDimension(R.dimen.smart_item_default_height);
		return new Rect(0, 0, width, height);
	}

	/**
	 * Moves the rectangle so its top-left lands on the given point while keeping width and height;
	 * translateTo does the same.
	 */
	public void setPosition(int left, int top) {
		mItemRect.offsetTo(left, top);
	}

	public Rect getItemRect() {
		return mItemRect;
	}

	public float getLeft() {
		return mItemRect.left;
	}

	public void translateTo(int x, int y) {
		mItemRect.offsetTo(x, y);
	}

	public float getTop() {
		return mItemRect.top;
	}

	/**
	 * Resizes by moving only the right edge, keeping left fixed; setHeight likewise moves only the
	 * bottom.
	 */
	public void setWidth(int width) {
		mItemRect.right = mItemRect.left + width;
	}

	public void setHeight(int height) {
		mItemRect.bottom = mItemRect.top + height;
	}

	public int getWidth() {
		return mItemRect.width();
	}

	public int getHeight() {
		return mItemRect.height();
	}

	public ShapeType getType() {
		return type;
	}

	public void setType(ShapeType type) {
		this.type = type;
	}

	/**
	 * An unrecognized label leaves the type null, since fromLabel returns null for it.
	 */
	public void setTypeByName(String type) {
		this.type = ShapeType.fromLabel(type);
	}

	public int getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
	}

	public int getLineColor() {
		return mLineColor;
	}

	public void setLineColor(int lineColor) {
		mLineColor = lineColor;
	}

	public void setFillColor(int fillColor) {
		mFillColor = fillColor;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillAlpha(int fillAlpha) {
		mFillAlpha = fillAlpha;
	}

	public int getFillAlpha() {
		return mFillAlpha;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public float getRotationAngle() {
		return mRotationAngle;
	}

	/**
	 * A new PointF is built on each call, so changing it leaves the rectangle unaffected.
	 */
	public PointF getTopLeft() {
		return new PointF(getLeft(), getTop());
	}

	/**
	 * Null until setCenter is called; it is not derived from the rectangle.
	 */
	public PointF getCenter() {
		return mCenter;
	}

	public void setCenter(PointF center) {
		mCenter = center;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("\nmId=").append(mId).append("\n, mItemRect=")
				.append(mItemRect).append("\n, mRotationAngle=")
				.append(mRotationAngle).append("\n, type=").append(type)
				.append("\n, width=").append(mItemRect.width())
				.append("\n, height=").append(mItemRect.height()).append("}");

		return strBuilder.toString();
	}

	private PointF mCenter;

	private int mFillColor = Color.TRANSPARENT;
	private int mFillAlpha = 0xFF;
	private int mLineColor = Color.BLACK;
	private int mStrokeWidth = 5;
	private Rect mItemRect;
	private float mRotationAngle = 0;
	private ShapeType type = ShapeType.SQUARE;
    private long mId = -1;
    private long mRootId = -1;
}
