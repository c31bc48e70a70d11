/*
 * Wraps one shape item in a rotatable, movable, resizable frame and keeps the item's position,
 * size, centre, rotation and colours in step with the view. rebuildShape places the frame from the
 * item and builds the matching shape view once; later calls hand that view the item again and
 * redraw it. Style setters write to the item first and then call refreshShape. Frame callbacks for
 * move, resize and rotation copy the new geometry into the item and show the settings button,
 * while deselecting hides the button after a short delay.
 */
package com.brivirel.notepad.items.smart.shapes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.smart.ImageImportParams;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.RotatableView;
import com.nineoldandroids.view.ViewHelper;

public class SmartObjectView extends RotatableView {

	protected ImageImportParams smartItem;
	private boolean selected = false;
	private BaseShapeView shapeView;

	/**
	 * Hides the settings button.
	 */
	private Runnable hideTask = new HideControlsTask(this);

	public SmartObjectView(Context context, ImageImportParams item, boolean selected) {
		super(context);
		this.smartItem = item;
		this.selected = selected;
	}

	/**
	 * A missing item is replaced by a new one, and an item with an empty rect gets the default
	 * size from dimension resources. Rotation waits for pre-draw because the pivot needs the
	 * laid-out bounds.
	 */
	@Override
	protected void initViews() {
		setRotatable(true);
		super.initViews();
		final Resources res = getResources();
		if (smartItem == null) {
			smartItem = new ImageImportParams();
		}
		if (smartItem.getItemRect().isEmpty()) {
			setItemSize((int) res.getDimension(R.dimen.smart_item_default_width),
					(int) res.getDimension(R.dimen.smart_item_default_height));
		}
		setResizeHorizontalViewVisible(true);
		setResizeVerticalViewVisible(true);
		closeButton.setOnClickListener(deleteClickListener);
		setItemSelected(selected);
		ViewUtils.runOnPreDraw(this, new Runnable() {
			@Override
			public void run() {
				applyRotation();
			}
		});

		// Removes the frame from its parent when it is attached, and notifies close listeners even
		// if it was already detached.
		deleteClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.removeView(SmartObjectView.this);
				}
				notifyClose();
			}
		};

	}

	protected void setItemSize(int width, int height) {
		smartItem.setWidth(width);
		smartItem.setHeight(height);
		setSize(width, height);
	}

	public void rebuildShape() {
		setClampedPosition(this, smartItem.getLeft(), smartItem.getTop());
		int width = smartItem.getWidth();
		int height = smartItem.getHeight();
		// Size is applied only when both stored dimensions are positive; otherwise the current
		// size stays.
		if (width > 0 && height > 0) {
			setSize(width, height);
		}
		// The shape view is created and added once, filling the content container. Later calls
		// reuse it, so a changed item type does not swap the shape class.
		if (shapeView == null) {
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			shapeView = createShapeView(smartItem);
			contentContainer.addView(shapeView, params);
		} else {
			shapeView.setSmartObjItem(smartItem);
			shapeView.invalidate();
		}
		applyRotation();
	}

	public void refreshShape() {
		if (shapeView != null) {
			shapeView.setSmartObjItem(smartItem);
			shapeView.invalidate();
		}
	}

	/**
	 * Returns null for any type not listed.
	 */
	private BaseShapeView createShapeView(ImageImportParams item) {
		BaseShapeView view = null;
		switch (item.getType()) {
			case SQUARE:
				view = new SquareShapeView(getContext(), item);
				break;
			case OVAL:
				view = new OvalShapeView(getContext(), item);
				break;
			case TRIANGLE:
				view = new TriangleShapeView(getContext(), item);
				break;
			case ARROW:
				view = new ArrowShapeView(getContext(), item);
				break;
			case LINE:
				view = new LineShapeView(getContext(), item);
				break;
			default:
				break;
		}
		return view;
	}

	public void setLineWidth(int width) {
		smartItem.setStrokeWidth(width);
		refreshShape();
	}

	public void setLineColor(int color) {
		smartItem.setLineColor(color);
		refreshShape();
	}

	public void setShapeColor(int color) {
		smartItem.setFillColor(color);
		refreshShape();
	}

	public void layoutToContent() {
		showSettingsButton();
		setVisibility(View.VISIBLE);
		updateContentLayout();
		requestLayout();

		// The centre is read just before the next draw, once the requested layout has run.
		ViewUtils.runOnPreDraw(this, new Runnable() {
			@Override
			public void run() {
				smartItem.setCenter(getCenter());
			}
		});
	}

	private void showSettingsButton() {
		if (settingsButton != null) {
			settingsButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the settings button.
	 */
	final void hideSettingsButton() {
		if (settingsButton != null) {
			settingsButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onBindContent() {
		smartItem.setRotationAngle(rotationAngle);
		showSettingsButton();
		smartItem.setCenter(getCenter());
	}

	/**
	 * The pivot is the middle of the current bounds, for example 100,60 for a 200x120 view, so
	 * rotation turns about the centre.
	 */
	final void applyRotation() {
		rotationAngle = smartItem.getRotationAngle();
		setPivotX((getRight() - getLeft()) / 2);
		setPivotY((getBottom() - getTop()) / 2);
		setRotation(rotationAngle);
	}

	@Override
	protected void onPositionChanged(float x, float y) {
		// Floating coordinates are rounded, so 10.6 is stored as 11.
		smartItem.translateTo(Math.round(x), Math.round(y));
		smartItem.setCenter(getCenter());
		showSettingsButton();
	}

	@Override
	protected void onLayoutChanged(int width, int height) {
		smartItem.setWidth(width);
		smartItem.setHeight(height);
		smartItem.setCenter(getCenter());
		showSettingsButton();
	}

	@Override
	protected void onDragStart() {
	}

	@Override
	protected void onDragEnd() {
	}

	@Override
	public void setItemSelected(boolean selected) {
		super.setItemSelected(selected);
		// The button is first set to GONE. Selecting shows it again; deselecting posts a 50 ms
		// task that sets it INVISIBLE.
		settingsButton.setVisibility(View.GONE);
		this.selected = selected;
		if (selected) {
			showSettingsButton();
		} else {
			onItemActivated();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Hiding on detach, and showing on attach when selected, keeps the button in step with
		// selection across window changes.
		hideSettingsButton();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (selected) {
			showSettingsButton();
		}
	}

	@Override
	protected void onMove(int x, int y) {
		updateContentLayout();
	}

	@Override
	protected void onOffsetChanged(int x, int y) {
		super.onOffsetChanged(x, y);
		updateContentLayout();
	}

	@Override
	public void onItemActivated() {
		postDelayed(hideTask, 50);
	}

	@Override
	public Point getPosition() {
		// ViewHelper reports the drawn position, including any translation.
		int x = (int) ViewHelper.getX(this);
		int y = (int) ViewHelper.getY(this);
		return new Point(x, y);
	}

	public int getCurrentLineColor() {
		return smartItem.getLineColor();
	}

	public int getCurrentLineWidth() {
		return smartItem.getStrokeWidth();
	}

	public int getCurrentFillColor() {
		return smartItem.getFillColor();
	}

	public int getCurrentFillColorAlpha() {
		return smartItem.getFillAlpha();
	}

	public void setShapeColorAlpha(int alpha) {
		smartItem.setFillAlpha(alpha);
		refreshShape();
	}

	public ImageImportParams getSmartItem() {
		return smartItem;
	}

	public void setZoom(float zoom) {
		// Every handle and button gets the same scale factor before the content layout is
		// recomputed.
		resizeHandle.setScale(zoom);
		closeButton.setScale(zoom);
		rotateHandle.setScale(zoom);
		verticalAnchor.setScale(zoom);
		resizeVerticalHandle.setScale(zoom);
		resizeHorizontalHandle.setScale(zoom);
		horizontalAnchor.setScale(zoom);
		anchorHandle.setScale(zoom);
		settingsButton.setScale(zoom);
		updateContentLayout();
	}
}
