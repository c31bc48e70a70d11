/*
 * A FrameLayout that wraps one content view in a container and surrounds it with small handle
 * views for closing, resizing, rotating and settings, and lets the user drag the whole item within
 * bounds. initViews builds the container and handles, measures the handles to derive the content
 * insets, and defers handle placement to a pre-draw pass. dispatchTouchEvent takes over quick
 * moves that start away from the handles, turns raw screen movement into unscaled parent
 * coordinates, clamps the result and reports it through overridable hooks. The bounds come from
 * the parent ScalableFrameLayout's rect divided by its scale, or from the display size, and are
 * refreshed on attach, size change, configuration change and invalidate. Selection toggles handle
 * visibility and notifies a listener.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.smart.Refreshable;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.utils.ResizeMode;
import com.nineoldandroids.view.ViewHelper;

/**
 * Subclasses plug in through the empty hooks (onMove, onDragStart, onPositionChanged, onClosed and
 * others) and through getContentWidth/getContentHeight, which feed the initial size used when
 * clamping positions.
 */
public class RotatableView extends FrameLayout {

    /**
     * Screen size from DeviceInfo; used as the parent size when there is no ScalableFrameLayout
     * parent with a rect.
     */
    private int displayWidth, displayHeight;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; drag deltas and the drag threshold are
     * measured from here.
     */
    private float touchDownRawY, touchDownRawX;

    /**
     * View position (ViewHelper X/Y) at the last ACTION_DOWN; a drag adds the scaled finger delta
     * to it.
     */
    private float initialPosX, initialPosY;

    /**
     * Margins around the content container, derived from half the handle sizes in updateInsets so
     * the handles can sit over the container's corners.
     */
    protected int leftInset = 0, rightInset = 0, topInset = 0, bottomInset = 0;

    /**
     * Time of the last ACTION_DOWN; a drag only starts if the move threshold is crossed within 300
     * ms of it.
     */
    private long touchDownTime;

    private ItemSelectListener<RotatableView> closeListener;
    private ItemStateListener<RotatableView> selectedStateListener;

    /**
     * Handle views; the resize-horizontal/vertical, their anchors, rotate and settings handles are
     * only created when rotatable is true during initViews, otherwise they stay null.
     */
    protected ScalableImageView closeButton, resizeHandle, resizeHorizontalHandle, horizontalAnchor, resizeVerticalHandle,
            verticalAnchor, rotateHandle, anchorHandle, settingsButton;

    /**
     * Set on ACTION_DOWN when the touch falls inside a handle's rect; such touches never start a
     * drag of the whole view.
     */
    private boolean touchedHandle;
    /**
     * True from the move that starts a drag until the next ACTION_DOWN; it is not cleared on
     * ACTION_UP.
     */
    private boolean dragging;
    protected float rotationAngle;

    private boolean selected;

    /**
     * Per-side padding that shrinks the area the view may be dragged or clamped into.
     */
    Rect extraPadding = new Rect();
    /**
     * Drag bounds; left/top stay 0 and right/bottom are overwritten with the parent size by
     * updateScreenBounds.
     */
    private Rect restrictPositionRect = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

    Rect restrictRect = new Rect(50, 50, Integer.MAX_VALUE, Integer.MAX_VALUE);
    /**
     * One-shot bounds from setRestrictRect; setClampedPosition uses it once, resets it and sets it
     * back to null.
     */
    private ScaledRect restrictHelper = null;

    /**
     * Center of the view in parent coordinates, recomputed at the end of each drag and used to
     * clamp drags of rotated views.
     */
    PointF center = new PointF();

    protected Refreshable dialogListener;
    protected FrameLayout contentContainer;
    protected float extraAngle;

    /**
     * Parent size in unscaled units; for a parent rect 2000 px wide at scale 2 this is 1000.
     */
    int parentWidth;
    int parentHeight;


    /**
     * Field initializers run before the constructor body, so initViews sees false here unless a
     * subclass's initViews calls setRotatable(true) before super.initViews(). Otherwise the handles
     * that exist only for rotatable views are not created, and setRotatable alone does not create
     * them, so it leaves rotation off once initViews has run.
     */
    boolean rotatable = false;
    boolean imageItemView;
    /**
     * Set and read outside this file; nothing in this class reads it.
     */
    boolean resizing = false;

    private boolean closeVisible = true;
    private boolean resizeHorizontalVisible = false;
    private boolean resizeVerticalVisible = false;

    public RotatableView(Context context) {
        super(context);
        // Field initializers, including the listener fields at the end of the class, have already
        // run here, so initViews can attach them.
        initViews();
    }

    void updateRotation() {
        // Deferred to the next pre-draw so the rotation is applied after the view has its current
        // size.
        ViewUtils.runOnPreDraw(this, new RotationUpdater(this));
    }

    protected void onBindContent() { }


    public void centerPivot() {
        // Integer division, so a 101 px wide view gets pivot x 50.
        setPivot(getWidth() / 2, getHeight() / 2);
    }

    public void setPivot(float x, float y) {
        setPivotX(x);
        setPivotY(y);
    }

    public void postDelayedLayout() {
        // The runnable runs 200 ms later on the UI thread via View.postDelayed.
        postDelayed(new LayoutRunnable(this), 200l);
    }

    /**
     * Replaces the framework behavior: this view measures and lays itself out at once instead of
     * sending a layout request up the hierarchy; the only call to super.requestLayout is in the
     * drag path.
     */
    @Override
    public void requestLayout() {
        layoutToContent();
    }

    private void layoutToContent() {
        try {
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, so children report their natural
            // size.
            measure(0, 0);
            if ((imageItemView) && (contentContainer != null) && (contentContainer.getMeasuredWidth() > 0) && (contentContainer.getMeasuredHeight() > 0)) {
                // For image items the right and bottom arguments are the content's measured size
                // plus insets; content 200x100 with insets 20, 20, 21, 21 gives 241 and 141.
                layout(getLeft(),
                        getTop(),
                        contentContainer.getMeasuredWidth() + leftInset + rightInset,
                        contentContainer.getMeasuredHeight() + topInset + bottomInset);
            } else {
                // Otherwise the current bounds are reapplied unchanged.
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        } catch (Exception e) {
            Logger.error(getClass(), "requestLayoutCustom");
        }
    }

    final void layoutChild(View child, int l, int t, int r, int b) {
        try {
            // r and b are passed straight in as measure specs; the child's right and bottom edges
            // below come from its measured size, not from r and b.
            child.measure(r, b);
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        } catch (Exception e) {
            Logger.error(getClass(), "requestLayoutCustom params");
        }
    }

    protected void requestParentLayout() {
        try {
            final ViewGroup parent = ViewUtils.getParentView(this);
            if (parent != null) {
                parent.requestLayout();
            }
        } catch (Exception e) {
            Logger.error(getClass(), "requestLayoutParent");
        }
    }

    /**
     * Subclass cleanup in onClosed runs before the listener is told.
     */
    public void notifyClose() {
        onClosed();
        if (closeListener != null) closeListener.onItemSelected(this);
    }


    public void onClosed() {
    }

    protected void onSelectionCleared() {

    }

    /**
     * Order matters: the container and handles must exist and be measured before updateInsets
     * reads their sizes, and handle placement is deferred until the container has been laid out.
     */
    protected void initViews() {

        // Without this the framework would skip onDraw for this ViewGroup.
        setWillNotDraw(false);

        final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.TOP;
        setLayoutParams(flp);

        // Fills displayWidth/displayHeight and the fallback bounds before the view has a parent.
        updateDisplaySize();

        contentContainer = new FrameLayout(getContext());
        final FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        clp.gravity = Gravity.TOP;
        contentContainer.setLayoutParams(clp);

        contentContainer.setBackgroundResource(R.drawable.selector_text_layer_element);
        // Selecting via click goes through SelectClickListener, which skips image item views.
        contentContainer.setOnClickListener(selectClickListener);

        resizeHandle = new HandleView(getContext());
        // The tag carries the ResizeMode; proportional resizing is only chosen when rotatable is
        // already true at this point.
        resizeHandle.setTag(rotatable ? ResizeMode.RESIZE_PROPORTIONAL : ResizeMode.RESIZE);
        anchorHandle = new HandleView(getContext());

        closeButton = new HandleView(getContext());
        closeButton.setTag(ResizeMode.CLOSE);


        // rotatable is read here, during construction, so a setRotatable call afterwards cannot
        // add these handles.
        if (rotatable) {
            resizeHorizontalHandle = new HandleView(getContext());
            resizeHorizontalHandle.setTag(ResizeMode.RESIZE_HORIZONTAL);
            resizeVerticalHandle = new HandleView(getContext());
            resizeVerticalHandle.setTag(ResizeMode.RESIZE_VERTICAL);
            horizontalAnchor = new HandleView(getContext());
            verticalAnchor = new HandleView(getContext());
            rotateHandle = new HandleView(getContext());
            rotateHandle.setTag(ResizeMode.ROTATE);
        }

        resizeHandle.setImageResource(R.drawable.anchor_pin);
        resizeHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        resizeHandle.setOnTouchListener(resizeTouchListener);
        anchorHandle.setImageResource(R.drawable.anchor_pin);
        anchorHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts the container with no padding; callers can change it with setContentPadding.
        setContentPadding(0, 0, 0, 0);

        closeButton.setClickable(true);
        closeButton.setImageResource(R.drawable.delete_pin);
        closeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        closeButton.setOnClickListener(deleteClickListener);


        if (rotatable) {
            resizeHorizontalHandle.setClickable(true);
            resizeHorizontalHandle.setImageResource(R.drawable.anchor_pin);
            resizeHorizontalHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            resizeHorizontalHandle.setOnTouchListener(resizeTouchListener);
            horizontalAnchor.setImageResource(R.drawable.anchor_pin);
            horizontalAnchor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            resizeVerticalHandle.setClickable(true);
            resizeVerticalHandle.setImageResource(R.drawable.anchor_pin);
            resizeVerticalHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            resizeVerticalHandle.setOnTouchListener(resizeTouchListener);
            verticalAnchor.setImageResource(R.drawable.anchor_pin);
            verticalAnchor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            rotateHandle.setClickable(true);
            rotateHandle.setImageResource(R.drawable.rotation_pin);
            rotateHandle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rotateHandle.setOnTouchListener(rotateTouchListener);

            // Created hidden; setSettingsButtonVisibility shows it.
            settingsButton = new HandleView(getContext());
            settingsButton.setClickable(true);
            settingsButton.setVisibility(View.INVISIBLE);
            settingsButton.setImageResource(R.drawable.bg_settings);
            settingsButton.setOnClickListener(settingsClickListener);
        }


        // These params replace the ones set at the start of this method.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        // Children are added in drawing order, so the handles draw on top of the content.
        addView(contentContainer);

        addView(closeButton);
        addView(resizeHandle);
        addView(anchorHandle);
        if (rotatable) {
            addView(resizeHorizontalHandle);
            addView(horizontalAnchor);
            addView(resizeVerticalHandle);
            addView(verticalAnchor);
            addView(rotateHandle);
            addView(settingsButton);
        }

        // Measured now because updateInsets derives the insets from these measured sizes, which
        // are 0 before any measure.
        closeButton.measure(0, 0);
        resizeHandle.measure(0, 0);
        anchorHandle.measure(0, 0);
        if (rotatable) {
            resizeHorizontalHandle.measure(0, 0);
            resizeVerticalHandle.measure(0, 0);
            horizontalAnchor.measure(0, 0);
            verticalAnchor.measure(0, 0);
            rotateHandle.measure(0, 0);
            settingsButton.measure(0, 0);
        }

        updateInsets();

        // Places the handles once the container has been measured and laid out.
        ViewUtils.runOnPreDraw(contentContainer, new HandlesLayouter(this));

        // Applies the close and edge-handle visibility flags to the freshly created views.
        updateControlVisibility();
    }

    public void setDialogListener(Refreshable dialogListener) {
        this.dialogListener = dialogListener;
    }

    protected void setSettingsButtonVisibility(int visibility){
        // settingsButton is null on non-rotatable views, so the call is ignored there.
        if (settingsButton!=null)
            settingsButton.setVisibility(visibility);
    }

    // Content margins leave room for the handles drawn around the content.
    protected void updateInsets() {
        // A 40 px resize handle gives a right inset of 21, so the handle's center sits just
        // outside the content's corner.
        rightInset = resizeHandle.getMeasuredWidth() / 2 + 1;
        bottomInset = resizeHandle.getMeasuredHeight() / 2 + 1;
        leftInset = closeButton.getMeasuredWidth() / 2;
        topInset = closeButton.getMeasuredHeight() / 2;
        setMargins(contentContainer, leftInset, topInset, rightInset, bottomInset);

        // Handle positions depend on the new margins, so they are laid out again.
        updateContentLayout();
    }


    public void setContentPadding(int left, int top, int right, int bottom) {
        contentContainer.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDisplaySize();
    }

    public float getBorderWidth() {
        return getResources().getDimension(R.dimen.cut_view_border_width);
    }

    /**
     * Called from the constructor path and on configuration changes, since rotation swaps the
     * screen width and height.
     */
    private void updateDisplaySize() {

        Point size = DeviceInfo.getInstance().getSize();
        displayWidth = size.x;
        displayHeight = size.y;

        updateScreenBounds();
    }

    protected void updateContentLayout() {
        // Runs on the container's next pre-draw, when its size reflects the latest layout params.
        ViewUtils.runOnPreDraw(contentContainer, new HandlesLayouter(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScreenBounds();
        // Posted so the reset runs after the current layout pass; new Handler() binds to the
        // calling thread's looper.
        new Handler().post(new ResetRunnable(this));
    }

    public void setContentView(View view) {
        // The content fills the container. The container holds one content
        // view at a time.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        contentContainer.removeAllViews();
        contentContainer.addView(view);

        updateContentLayout();
    }

    /**
     * Assumes the view already has FrameLayout.LayoutParams; any other type fails the cast.
     */
    protected void setMargins(View view, int left, int top, int right, int bottom) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.topMargin = top;
        lp.bottomMargin = bottom;
        view.setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Combined scale of this view and its ancestors; raw finger deltas are divided by it, so a
        // 100 px move at scale 2 moves the view 50 units.
        float ax = ViewUtils.getTotalScaleX(this);
        float ay = ViewUtils.getTotalScaleY(this);

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Any touch selects non-image items before the event reaches children.
                if (!imageItemView) {
                    setItemSelected(true);
                }
                touchDownTime = System.currentTimeMillis();
                dragging = false;
                touchDownRawX = ev.getRawX();
                touchDownRawY = ev.getRawY();
                initialPosX = ViewHelper.getX(this);
                initialPosY = ViewHelper.getY(this);
                int x1 = (int) ev.getX();
                int y1 = (int) ev.getY();

                // Hit test for the handles, in this view's coordinates; the result blocks drag
                // start for the whole gesture.
                touchedHandle = (getViewRect(resizeHandle).contains(x1, y1) ||
                        getViewRect(anchorHandle).contains(x1, y1)
                );
                if (rotatable) {
                    touchedHandle = touchedHandle ||
                            getViewRect(resizeHorizontalHandle).contains(x1, y1) ||
                            getViewRect(resizeVerticalHandle).contains(x1, y1) ||
                            getViewRect(horizontalAnchor).contains(x1, y1) ||
                            getViewRect(verticalAnchor).contains(x1, y1) ||
                            getViewRect(rotateHandle).contains(x1, y1) ||
                            getViewRect(settingsButton).contains(x1,y1);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a completed drag reports a new position; taps and handle gestures do not.
                if (dragging) {
                    float fx = ViewHelper.getX(this);
                    float fy = ViewHelper.getY(this);
                    center = calculateCenter();
                    onPositionChanged(fx,fy);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Elapsed time since ACTION_DOWN, compared against 300 ms below.
                final long timeSinceDown = System.currentTimeMillis() - touchDownTime;

                // A quick move away from the handles starts dragging; children get a cancel event.
                if ((isDragged(ev)) && (timeSinceDown < 300) && (!touchedHandle) && selected && (!dragging)) {
                    // Children receive a cancel so a press or click in progress in the content
                    // ends instead of firing on release.
                    super.dispatchTouchEvent(ViewUtils.makeCancelEvent(ev));

                    onDragStart();
                    dragging = true;
                }

                // Once dragging, every move is handled here and returns true, so children see no
                // further moves.
                if (dragging) {

                    final int x = (int) (ev.getRawX() - touchDownRawX);
                    final int y = (int) (ev.getRawY() - touchDownRawY);

                    // New top-left before clamping: start position plus the scaled finger delta.
                    int dx = (int) (initialPosX + x / ax);
                    int dy = (int) (initialPosY + y / ay);

                    Logger.debug(RotatableView.class, "dispatchTouchEvent(): dx/dy = " + x + "/" + y + ", eventRawX/Y = "+ev.getRawX()+"/"+ev.getRawY()+", eventX/Y = "+ev.getX()+"/"+ev.getY()+", initialTapX/Y = "+touchDownRawX+"/"+touchDownRawY);

                    // Allowed area: restrictPositionRect shrunk by extraPadding on each side.
                    int l = restrictPositionRect.left + extraPadding.left;
                    int r = restrictPositionRect.right - extraPadding.right;
                    int t = restrictPositionRect.top + extraPadding.top;
                    int b = restrictPositionRect.bottom - extraPadding.bottom;


                    // Rotated views are clamped by center, so the center must stay inside the
                    // area; with center.x 300 and a scaled delta of 50 the center moves to 350 and
                    // the left edge becomes 350 minus half the width.
                    if (rotatable && (rotationAngle != 0)) {
                        // Rotated views are clamped by their center.
                        x1 = (int) Math.max(l, Math.min(x/ax + center.x,r));
                        y1 = (int) Math.max(t, Math.min(y/ay + center.y,b));
                        dx = x1 - getWidth()/2;
                        dy = y1 - getHeight()/2;
                    } else {
                        // Unrotated views keep their whole box inside: with l 0, r 1000, width
                        // 200, a target of 900 becomes 800.
                        dx = Math.max(l, Math.min(dx, r - getWidth()));
                        dy = Math.max(t, Math.min(dy, b - getHeight()));
                    }

                    ViewHelper.setX(this, dx);
                    ViewHelper.setY(this, dy);
                    // On platforms needing the nineoldandroids animator proxy the position change
                    // needs a layout pass; super is called because this class's requestLayout does
                    // not request one.
                    if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY) {
                        super.requestLayout();
                    }
                    onMove(dx, dy);
                    // Consumes the move so it is not dispatched to children.
                    return true;
                }
                break;

        }

        // Non-drag events go to children as usual.
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Builds the view's bounds from its layout edges and then shifts them by its X/Y position.
     */
    private Rect getViewRect(View view) {

        int[] location = new int[2];

        view.getLocationOnScreen(location);

        Rect r = new Rect();
        r.left = view.getLeft();
        r.top = view.getTop();
        r.bottom = view.getBottom();
        r.right = view.getRight();

        r.offset((int) ViewHelper.getX(view), (int) ViewHelper.getY(view));

        return r;
    }

    public View getContentView() {
        return contentContainer;
    }

    /**
     * Top-left position plus half the size; a view at (100, 50) sized 200x100 has center (200,
     * 100).
     */
    PointF calculateCenter(){
        PointF point = getPositionF();
        point.x += getWidth()/2f;
        point.y += getHeight()/2f;
        return point;
    }

    protected void onMove(int dx, int dy) { }

    protected void onDragStart() { }

    protected void onPositionChanged(float x, float y){ }

    protected void onDragEnd() { }

    /**
     * Threshold is 10 raw pixels on either axis: a move from x 100 to 111 counts as a drag, one to
     * 110 does not.
     */
    private boolean isDragged(MotionEvent ev) {
        final int curX = (int) ev.getRawX();
        final int curY = (int) ev.getRawY();

        return (Math.abs(touchDownRawX - curX) > 10.0f) || (Math.abs(touchDownRawY - curY) > 10.0f);
    }

    /**
     * Clamps x and y so the view stays inside either the one-shot restrict bounds or the parent
     * size, each shrunk by extraPadding; the view parameter is not read.
     */
    public void setClampedPosition(View view, float x, float y) {
        measure(0, 0);

        // Uses the larger of the measured size and the initial size so an unmeasured or empty view
        // is still clamped by a sensible size.
        int w = Math.max(getMeasuredWidth(), getInitialWidth());
        int h = Math.max(getMeasuredHeight(), getInitialHeight());

        float _x, _y;

        // With parentWidth 1000, w 300 and no padding, x 800 clamps to 700; if the view is wider
        // than the area the upper bound wins and the result can fall below extraPadding.left.
        if (restrictHelper != null) {
            _x = Math.min(Math.max(extraPadding.left, x), restrictHelper.getScaledWidth() - w - extraPadding.right);
            _y = Math.min(Math.max(extraPadding.top, y), restrictHelper.getScaledHeight() - h - extraPadding.bottom);
            // The restrict bounds apply to one call only; later calls clamp to the parent size.
            restrictHelper.reset();
            restrictHelper = null;
        } else {
            _x = Math.min(Math.max(extraPadding.left, x), parentWidth - w - extraPadding.right);
            _y = Math.min(Math.max(extraPadding.top, y), parentHeight - h - extraPadding.bottom);
        }

        ViewHelper.setX(this, _x);
        ViewHelper.setY(this, _y);
    }

    /**
     * Computes the page position that puts an object objectWidth wide in the middle of the screen
     * for an export rect and scale, places the view there (clamped) and returns the unclamped
     * position.
     */
    public Point calcCenteredOffset(Rect exportRect, float exportScale, float objectWidth) {

        // Horizontal correction from resources, scaled like the other screen-pixel terms; it only
        // shifts x.
        float c = getResources().getDimension(R.dimen.smart_obj_correction);
        c*=exportScale;

        DeviceInfo di = DeviceInfo.getInstance();
        // Screen terms are converted back to page units by dividing by exportScale: left -100,
        // screen width 1080, objectWidth 200, scale 2 and no correction give (100 + 540 - 200) / 2
        // = 220. The y term also uses objectWidth.
        int pageOffsetX = Math.round( ( -exportRect.left + di.getSizeForOrientation().x / 2 + (-objectWidth*exportScale) / 2 - c)  / exportScale);
        int pageOffsetY = Math.round( (-exportRect.top + di.getSizeForOrientation().y / 2 + (-objectWidth*exportScale) / 2)  / exportScale);

        // Only the magnitude is kept, so negative results become positive.
        pageOffsetX = Math.abs(pageOffsetX);
        pageOffsetY = Math.abs(pageOffsetY);

        setClampedPosition(this, pageOffsetX, pageOffsetY);

        return new Point(pageOffsetX, pageOffsetY);
    }

    /**
     * Computes the page offset of the visible area for an export rect and scale, places the view
     * there (clamped) and returns it.
     */
    public Point calcOffsetForScale(Rect exportRect, float exportScale) {

        DeviceInfo di = DeviceInfo.getInstance();
        // Only a negative left edge counts: left -200 at scale 2 gives 100, while left 50 gives 0.
        int pageOffsetX = Math.round(-Math.min(exportRect.left, 0) / exportScale);
        // The action bar height is added so the offset starts below it.
        int pageOffsetY = Math.round((-exportRect.top + di.getActionBarHeight()) / exportScale);

        int absOffsetX = Math.abs(pageOffsetX);
        int absOffsetY = Math.abs(pageOffsetY);

        setClampedPosition(this, absOffsetX, absOffsetY);

        return new Point(absOffsetX, absOffsetY);
    }

    /**
     * Centers the view on (x, y) using the given content size plus insets rather than the measured
     * size.
     */
    public void setCenterPosition(float x, float y, float contentWidth, float contentHeight) {
        measure(0, 0);
        // Content 200 wide with insets 20 and 21 gives w 241, so x 500 puts the left edge at
        // 379.5.
        float w = leftInset + contentWidth + rightInset;
        float h = topInset + contentHeight + bottomInset;
        ViewHelper.setX(this, x - w / 2);
        ViewHelper.setY(this, y - h / 2);
    }

    /**
     * Sizes the container, not this view; the handles are placed again on the next pre-draw.
     */
    public void setSize(int width, int height) {
        setLayoutSize(contentContainer, width, height);
        updateContentLayout();
    }

    /**
     * Requires the view to already have layout params.
     */
    protected void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Position is truncated toward zero to whole pixels.
     */
    public Point getPosition() {
        int left = (int) ViewHelper.getX(this);
        int top = (int) ViewHelper.getY(this);
        return new Point(left, top);
    }

    public PointF getPositionF() {
        float left = ViewHelper.getX(this);
        float top = ViewHelper.getY(this);
        return new PointF(left, top);
    }


    @Override
    public void invalidate() {
        super.invalidate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            updateScreenBounds();
        }
    }

    /**
     * Recomputes the parent size and writes it into the right/bottom of both restriction rects;
     * their left/top are left as they are.
     */
    private void updateScreenBounds() {

        // The parent must be a ScalableFrameLayout when present; any other parent type fails the
        // cast.
        ScalableFrameLayout parent = ((ScalableFrameLayout) getParent());
        // Before attachment, or while the parent has no rect, the display size is used.
        if ((parent == null) || (parent.getRect() == null)) {
            parentWidth = displayWidth;
            parentHeight = displayHeight;
        } else {
            Rect r = parent.getRect();
            parentWidth = Math.round(r.width() / parent.getScale());
            parentHeight = Math.round(r.height() / parent.getScale());
        }

        restrictPositionRect.right = parentWidth;
        restrictPositionRect.bottom = parentHeight;
        restrictRect.right = parentWidth;
        restrictRect.bottom = parentHeight;
    }

    /**
     * The flag is applied at once and again whenever control visibility is refreshed.
     */
    public void setCloseViewVisible(boolean visible) {
        closeVisible = visible;
        updateCloseVisibility();
    }

    public void setResizeHorizontalViewVisible(boolean visible) {
        resizeHorizontalVisible = visible;
        updateResizeHorizontalVisibility();
    }

    public void setResizeVerticalViewVisible(boolean visible) {
        resizeVerticalVisible = visible;
        updateResizeVerticalVisibility();
    }

    /**
     * Bounds are refreshed once the real parent is known.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateScreenBounds();
    }

    /**
     * Centers the view on the event point and clamps it inside the parent size minus extraPadding
     * before setClampedPosition clamps again.
     */
    public void setPositionFrom(MotionEvent ev) {
        measure(0, 0);

        int w = Math.max(getMeasuredWidth(), getInitialWidth());
        int h = Math.max(getMeasuredHeight(), getInitialHeight());

        // w and h are ints, so halving them uses integer division.
        float x = ev.getX() - w / 2;
        float y = ev.getY() - h / 2;

        setClampedPosition(this, Math.min(Math.max(extraPadding.left, x), parentWidth - w - extraPadding.right),
                Math.min(Math.max(extraPadding.top, y), parentHeight - h - extraPadding.bottom));
    }

    /**
     * Insets on both sides plus the border twice: insets 20 and 21 with a 2 px border give 45.
     */
    public int getDecorWidth() {
        return (int) (leftInset + rightInset + getBorderWidth() * 2);
    }

    public int getDecorHeight() {
        return (int) (topInset + bottomInset + getBorderWidth() * 2);
    }

    /**
     * getContentHeight returns 0 here, so without an override this is just the decoration height.
     */
    protected int getInitialHeight() {
        return getDecorHeight() + getContentHeight();
    }

    protected int getInitialWidth() {
        return getDecorWidth() + getContentWidth();
    }

    /**
     * Subclasses with a known content size override this; it feeds getInitialWidth.
     */
    public int getContentWidth() {
        return 0;
    }

    public int getContentHeight() {
        return 0;
    }


    /**
     * Selected: container marked selected, close and edge-handle flags applied, then the handles
     * listed here made visible. Unselected: focus cleared and every handle hidden, including the
     * close button.
     */
    private void updateSelectionVisibility() {
        if (selected) {
            contentContainer.setSelected(true);
            updateControlVisibility();
            resizeHandle.setVisibility(View.VISIBLE);
            anchorHandle.setVisibility(View.VISIBLE);
            if (rotatable) {
                rotateHandle.setVisibility(View.VISIBLE);
                resizeHorizontalHandle.setVisibility(View.VISIBLE);
                horizontalAnchor.setVisibility(View.VISIBLE);
                verticalAnchor.setVisibility(View.VISIBLE);
                resizeVerticalHandle.setVisibility(View.VISIBLE);
            }
        } else {
            contentContainer.clearFocus();
            contentContainer.setSelected(false);
            closeButton.setVisibility(View.INVISIBLE);
            resizeHandle.setVisibility(View.INVISIBLE);
            anchorHandle.setVisibility(View.INVISIBLE);
            if (rotatable) {
                rotateHandle.setVisibility(View.INVISIBLE);
                resizeHorizontalHandle.setVisibility(View.INVISIBLE);
                horizontalAnchor.setVisibility(View.INVISIBLE);
                verticalAnchor.setVisibility(View.INVISIBLE);
                resizeVerticalHandle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only the close button and, on rotatable views, the edge handles and their anchors are driven
     * by the visibility flags.
     */
    private void updateControlVisibility() {
        updateCloseVisibility();
        updateResizeHorizontalVisibility();
        updateResizeVerticalVisibility();
    }

    private void updateCloseVisibility() {
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateResizeHorizontalVisibility() {
        if (rotatable) {
            resizeHorizontalHandle.setVisibility(resizeHorizontalVisible ? View.VISIBLE : View.INVISIBLE);
            horizontalAnchor.setVisibility(resizeHorizontalVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void updateResizeVerticalVisibility() {
        if (rotatable) {
            resizeVerticalHandle.setVisibility(resizeVerticalVisible ? View.VISIBLE : View.INVISIBLE);
            verticalAnchor.setVisibility(resizeVerticalVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void onLayoutChanged(int w, int h) {

    }

    protected void onOffsetChanged(int dx, int dy) {

    }

    /**
     * The listener runs before the field changes, so isSelected() inside the listener still
     * returns the old state.
     */
    public void setItemSelected(boolean selected) {
        notifySelectedState(selected);
        this.selected = selected;

        updateSelectionVisibility();
        // Rotation is refreshed only when selecting.
        if (selected) {
            updateRotation();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void onItemActivated() {

    }

    private void notifySelectedState(boolean selectedState) {
        if (selectedStateListener != null) {
            selectedStateListener.onItemStateChanged(this, selectedState);
        }
    }


    public void setOnSelectedStateChangeListener(ItemStateListener listener) {
        selectedStateListener = listener;
    }

    public void setOnCloseListener(ItemSelectListener listener) {
        closeListener = listener;
    }

    /**
     * Stores the given rect itself, so later changes to it affect clamping.
     */
    public void setExtraPadding(Rect extraPadding) {
        this.extraPadding = extraPadding;
    }

    /**
     * Takes effect only for the next setClampedPosition call.
     */
    public void setRestrictRect(Rect restrictRect, float scale) {
        restrictHelper = new ScaledRect(this, restrictRect, scale);
    }

    public void setRotatable(boolean rotatable) {
        // Rotation stays off once initViews has run without creating the rotate handle: before
        // initViews closeButton is null and any value is accepted; afterwards true is kept only if
        // rotateHandle exists.
        this.rotatable = rotatable && (closeButton == null || rotateHandle != null);
    }

    public Rect getRestrictPositionRect() {
        return restrictPositionRect;
    }

    public void setIsImageItemView(boolean itemView) {
        this.imageItemView = itemView;
    }

    public float getRotationAngle() {
        // Only values above 360 are reduced: 370 becomes 10, while 360 and negative angles are
        // returned as they are.
        if (rotationAngle > 360) {
            rotationAngle %= 360f;
        }
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public PointF getCenter(){
        return center;
    }

    /**
     * These listeners are created by field initializers, which run before the constructor body
     * calls initViews, so they are set when the handles are wired.
     */
    private View.OnClickListener selectClickListener = new SelectClickListener(this);

    protected View.OnClickListener deleteClickListener = new RemoveViewClickListener(this);

    private OnClickListener settingsClickListener = new SettingsClickListener(this);

    private OnTouchListener rotateTouchListener = new RotateListener(this);

    public  OnTouchListener resizeTouchListener = new ResizeListener(this);

}
