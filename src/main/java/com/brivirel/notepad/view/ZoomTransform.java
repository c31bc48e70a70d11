/*
 * Maps points between local and screen coordinates under a scale about a pivot, followed by an
 * offset and padding. The toLocal methods invert the toScreen ones: with scale 2, pivot 100 and
 * zero offset and padding, local 150 maps to screen 200 and back. The toLocal methods divide by
 * scale, so scale must not be zero.
 */
package com.brivirel.notepad.view;

public class ZoomTransform {

	private float scale = 1, pivotX, pivotY;
	private float offsetX, offsetY;
	private float paddingLeft, paddingTop;

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setPivot(float pivotX, float pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	public float toLocalX(float x) {
		return pivotX + (x - pivotX - paddingLeft - offsetX) / scale;
	}

	public float toLocalY(float y) {
		return pivotY + (y - pivotY - paddingTop - offsetY) / scale;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public float toScreenX(float x) {
		return pivotX + (x - pivotX) * scale + offsetX + paddingLeft;
	}

	public float toScreenY(float y) {
		return pivotY + (y - pivotY) * scale + offsetY + paddingTop;
	}

	public void setPadding(float paddingLeft, float paddingTop) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
	}

}
