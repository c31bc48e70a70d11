/*
 * PopupWindow that wraps caller content in a layout with top and bottom arrows and places itself
 * above or below an anchor view. show waits for the anchor's next pre-draw, then posts
 * PopupShowRunnable, which runs layoutForAnchor to compute posX and posY before calling
 * showAtLocation. dismiss is likewise deferred through PopupDismissTask posted on the anchor.
 * PopupTouchListener dismisses the popup on a down outside the content. Size is held in popupWidth
 * and popupHeight, which setWidth and setHeight keep in step with the window.
 */
package com.brivirel.notepad.view.paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.xternal.multiwindow.MultiWindowExtensionManager;
import com.brivirel.notepad.xternal.multiwindow.MultiWindowExtensionModule;
import com.nineoldandroids.view.ViewHelper;

/**
 * PopupWindow wrapper which anchors itself relative to the view it was
 * attached to.
 */
public class AnchoredPopup extends PopupWindow {

	private Context context;

    protected ImageView arrowTop;
	public ImageView arrowBottom;

	protected ViewGroup contentContainer;
	public View anchorView;
	public int topMargin;
	private int bottomMargin;
	protected View contentView;
	/**
	 * BOTTOM opens the popup below the anchor, with the top arrow showing.
	 */
	private PopupPlacement placement = PopupPlacement.BOTTOM;
	private boolean arrowVisible = true;
	private View.OnTouchListener touchListener = new PopupTouchListener(this);
	private int popupWidth, popupHeight;
	/**
	 * Written by layoutForAnchor and read by PopupShowRunnable and updatePopup, so layoutForAnchor
	 * must run before either uses them.
	 */
	int posX;
	int posY;

	public AnchoredPopup(View anchor) {
		this(anchor, null);
	}

	public AnchoredPopup(View anchor, View contentView) {
		context = anchor.getContext();
		View v = View.inflate(context, R.layout.base_anchored_popup, null);
		// The wrapper goes to PopupWindow directly. The overridden setContentView would otherwise
		// store the wrapper in contentView, the field that holds the caller's content.
		super.setContentView(v);
		contentContainer = (ViewGroup)v.findViewById(R.id.content);
		arrowTop = (ImageView)v.findViewById(R.id.arrow_top);
		arrowBottom = (ImageView)v.findViewById(R.id.arrow_bottom);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ViewHelper.setRotation(arrowBottom, 180f);
		}
		if (contentView != null) {
			setContentView(contentView);
		}
		anchorView = anchor;
		// Calls the superclass directly because the override paints the content container; the
		// window itself stays transparent.
		super.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
		setTouchInterceptor(touchListener);

		// Default popup size
		popupWidth  = ViewUtils.dpToPx(context, 300);
		popupHeight = ViewUtils.dpToPx(context, 200);
	}

	public View findContentViewById(int id){
		return contentView.findViewById(id);
	}

	@Override
	public void setContentView(View v) {
		if (v != null) {
			contentView = v;
			if (contentContainer != null) {
				contentContainer.removeAllViews();
				contentContainer.addView(v);
			}
			else {
				super.setContentView(v);
			}
		}
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	public boolean onInterceptTouch(View v, MotionEvent ev) {
		return false;
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		contentContainer.setBackgroundDrawable(background);
	}

	public void setContentBackgroundColor(int color) {
		contentContainer.setBackgroundColor(color);
	}

	public void setContentBackgroundColorRes(int colorRes) {
		setContentBackgroundColor(getContext().getResources().getColor(colorRes));
	}

	protected boolean isTouchInside(MotionEvent event) {
		// Uses screen coordinates against the content view's bounds, so a touch on an arrow counts
		// as outside.
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		return ViewUtils.containsPoint(contentView, x, y);
	}

	public void show() {
		showWhenLaidOut(anchorView);
	}

	public Context getContext(){
		return context;
	}

    public void setAnchorView(View view){
        anchorView = view;
    }

	public void showWhenLaidOut(View anchor) {
		// A showing popup is left as is. Waiting for pre-draw gives the anchor its size and screen
		// position, and the invalidate forces a draw pass so the wait ends.
		if(!isShowing()){
            ViewUtils.runOnPreDraw(anchor, new PopupShowTask(this, anchor));
            anchor.invalidate();
        }
	}

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        Logger.debug(AnchoredPopup.class, "parent view = " + parent);
        try{
            super.showAtLocation(parent, gravity, x, y);
        }catch(Exception e){
            Logger.warn(AnchoredPopup.class, e);
        }
    }

	@Override
	public void dismiss() {
		// The real dismiss runs later from the anchor's queue, so isShowing can still be true
		// right after this returns.
		anchorView.post(new PopupDismissTask(this));
	}

    void superDismiss(){
        super.dismiss();
    }

	/**
	 * Example: the anchor is at screen x 100, 80 wide, scale 1, so ax is 40. With a 300-wide
	 * popup, posX = 140 - 150 = -10. On a 720-wide screen, xPos clamps to 0. A 20-wide arrow gets
	 * offset 40 - 10 - 0 = 30 and X 130, which centres it on the anchor within the popup.
	 */
	protected void layoutForAnchor(View anchor) {
		int[] loc = new int[2];
		Rect r = ViewUtils.getScreenRect(anchor);
		loc[0] = r.left;
		loc[1] = r.top;
		MultiWindowExtensionModule multiWindowModule =
				MultiWindowExtensionManager.getMultiWindowSupportModule();
		if (multiWindowModule != null) {
			// When a multi-window module is present, the position is made relative to the app
			// window instead of the screen.
			loc[0] -= multiWindowModule.getWindowRect().left;
			loc[1] -= multiWindowModule.getWindowRect().top;
		}
		float ax = anchor.getWidth() * ViewUtils.getTotalScaleX(anchor) / 2;
		ImageView activeArrow;
		switch (placement) {
			case TOP:
				activeArrow = arrowBottom;
				arrowTop.setVisibility(View.GONE);
				// TOP puts the popup's bottom edge topMargin above the anchor's top edge.
				posY = loc[1] - popupHeight - topMargin;
				break;
			case BOTTOM:
			default:
				activeArrow = arrowTop;
				arrowBottom.setVisibility(View.GONE);
				// BOTTOM puts the popup's top edge bottomMargin below the anchor's scaled bottom
				// edge.
				posY = (int)(anchor.getHeight() * ViewUtils.getTotalScaleY(anchor) + loc[1]) + bottomMargin;
				break;
		}
		posX = (int)(loc[0] + ax) - getPopupWidth() / 2;
		if (arrowVisible) {
			int screenWidth = DeviceInfo.getInstance().getSizeForOrientation().x;
			// xPos is posX clamped to 0 through screenWidth minus the popup width. It is used only
			// to place the arrow; posX itself stays unclamped.
			int xPos = Math.max(0, Math.min(posX, screenWidth - getPopupWidth()));
			activeArrow.setVisibility(View.VISIBLE);
			activeArrow.measure(0, 0);
			float arrowOffset = ax - activeArrow.getMeasuredWidth() / 2 - xPos;
			ViewHelper.setX(activeArrow, loc[0] + arrowOffset);
		} else {
			activeArrow.setVisibility(View.GONE);
		}


		// Set updated size params
		popupWidth = getPopupWidth();
		popupHeight = getPopupHeight();
		setWidth(getPopupWidth());
		setHeight(getPopupHeight());
	}

	/**
	 * The bottom margin comes first in both setters.
	 */
	public void setMarginsDp(int bottomDp, int topDp) {
		setMargins(ViewUtils.dpToPx(context, bottomDp), ViewUtils.dpToPx(context, topDp));
	}

	public void setMargins(int bottomMargin, int topMargin) {
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
	}

	public void setPlacement(PopupPlacement placement) {
		this.placement = placement;
	}

	protected int getPopupWidth() {
		return popupWidth;
	}

	protected int getPopupHeight() {
		return popupHeight;
	}

	public void updatePopup() {
		// Recomputes the position against the anchor's current location, then moves and resizes
		// the window.
		layoutForAnchor(anchorView);
		update(posX, posY, getPopupWidth(), getPopupHeight());
	}

	public void toggle() {
		if (isShowing()) {
			dismiss();
		}
		else {
			show();
		}
	}

	@Override
	public void setWidth(int width) {
		popupWidth = width;
		super.setWidth(width);

	}

	@Override
	public void setHeight(int height) {
		popupHeight = height;
		super.setHeight(height);
	}

	public void setPopupWidthDp(int widthDp) {
		setWidth(ViewUtils.dpToPx(getContext(), widthDp));
	}

	public void setPopupHeightDp(int heightDp) {
		setHeight(ViewUtils.dpToPx(getContext(), heightDp));
	}

	public void setArrowVisible(boolean visible) {
		arrowVisible = visible;
	}

	protected int getArrowHeight() {
		// Measured with unspecified size limits, so the result is the arrow's natural height.
		arrowBottom.measure(0, 0);
		return arrowBottom.getMeasuredHeight();
	}
}
