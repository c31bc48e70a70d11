/*
 * Shows a preview of the current drawing tool: the pen texture bitmap scaled to the chosen size or
 * tinted with the chosen color. One SizeBitmapHelper, sized to the larger of the maximum stroke
 * and font sizes, produces every bitmap. The tool type picks which preference maps a size index to
 * a width, and onMeasure keeps the view at least as large as the biggest possible preview.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.preferences.AppPreferences;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.utils.SizeBitmapHelper;

/**
 * A view to show tool size and color 
 */
public class SizeIndicator extends ImageView {
	
	private SizeBitmapHelper bitmapHelper;
	
	private AppPreferences settings;
	private int maxSize;
	private float penMaxWidth;
	private float markerMaxWidth;

	private ToolType toolType = ToolType.PEN;

	public SizeIndicator(Context context) {
		super(context);
		init();
	}

	public SizeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SizeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		settings = AppPreferences.getInstance();
		penMaxWidth = settings.getMaxStrokeSizeDp();
		markerMaxWidth = settings.getMaxFontSizeDp();
		// Canvas side for the helper: for example, a max stroke of 24 and a max font of 40 give 40
		// by 40, which fits either tool's largest preview.
		maxSize = (int)Math.max(penMaxWidth, markerMaxWidth);
		
		// CENTER draws the bitmap unscaled, so the size shown comes only from the helper's scale.
		setScaleType(ScaleType.CENTER);
		setBackgroundColor(getResources().getColor(R.color.gray_414141));
		
		int p = ViewUtils.dpToPx(getContext(), 3);
		setPadding(p, p, p, p);
		
		final Bitmap originBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.texture_pen)).getBitmap();
		bitmapHelper = new SizeBitmapHelper(originBitmap, maxSize, maxSize);
		
		setToolType(ToolType.PEN);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each spec's size is raised to at least maxSize and its mode kept; with maxSize 40, a
		// spec of 20 becomes 40 while a spec of 60 stays 60.
		int width = Math.max(MeasureSpec.getSize(widthMeasureSpec), maxSize);
		int height = Math.max(MeasureSpec.getSize(heightMeasureSpec), maxSize);
		
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Returns the same helper for every tool type; both branches fall through to it.
	 */
	private SizeBitmapHelper getCurrentBitmapHelper() {
		switch (toolType) {
		case MARKER:
			break;

		default:
			break;
		}
		return bitmapHelper;
	}

	public void setColor(int color) {
		setImageBitmap(getCurrentBitmapHelper().getColoredBitmap(color));
	}

	/**
	 * The index becomes a width through the font scale for MARKER and the stroke scale for all
	 * else. The scale is that width over the source width: 12 over 48 gives 0.25. requestLayout
	 * then re-measures around the new image.
	 */
	public void setIndicatorSize(int value) {
		float w;
		switch (toolType) {
		case MARKER:
			w = settings.getFontSizeDp(value);
			break;

		default:
			w = settings.getStrokeSizeDp(value);
			break;
		}
		
		SizeBitmapHelper bh = getCurrentBitmapHelper();
		float factor = w / bh.getSourceBitmap().getWidth();
		bh.setScale(factor);
		setImageBitmap(bh.getScaledBitmap());		
		requestLayout();
	}

	private float getCurrentToolMaxWidth() {
		float w;
		switch (toolType) {
		case MARKER:
			w = markerMaxWidth;
			break;

		default:
			w = penMaxWidth;
			break;
		}

		return w;
	}


	/**
	 * Every type but MARKER is stored as PEN, so getCurrentToolType only ever returns those two.
	 * The image is redrawn at the helper's current scale, not recomputed for the new tool.
	 */
	public void setToolType(ToolType type) {
		switch (type) {
		case MARKER:
			toolType = ToolType.MARKER;
			break;

		default:
			toolType = ToolType.PEN;
			break;
		}
		setImageBitmap(getCurrentBitmapHelper().getScaledBitmap());
	}
	
	public ToolType getCurrentToolType() {
		return toolType;
	}

	
}
