/*
 * FrameLayout that can be forced to an exact pixel size. setFixedSize stores a width and height
 * and requests layout, and onMeasure then swaps the parent's measure specs for EXACTLY specs of
 * those values before normal FrameLayout measuring. A negative width or height turns the override
 * off. Both fields start at 0, so until setFixedSize is called the layout measures as 0 by 0.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedDimensLayout extends FrameLayout
{
	///////////////////////////////////////////////////////////////////////////
	// Constructor and Initialization
	///////////////////////////////////////////////////////////////////////////

	public FixedDimensLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FixedDimensLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FixedDimensLayout(Context context) {
		super(context);
	}

	///////////////////////////////////////////////////////////////////////////
	// Overriden Methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Both values must be non-negative; for example, (200, -1) falls back to the parent's
		// specs for both dimensions.
		if (fixedWidth >= 0 && fixedHeight >= 0)
		{
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/////////////////////////////////////////////////////////////////////////
	// Properties and Accessors
	///////////////////////////////////////////////////////////////////////////

	public void setFixedSize(int width, int height)
	{
		fixedWidth = width;
		fixedHeight = height;
		// Needed because the new size only takes effect on the next measure pass.
		requestLayout();
	}

	///////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////

	private int fixedWidth;
	private int fixedHeight;
}
