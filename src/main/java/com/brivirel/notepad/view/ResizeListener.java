/*
 * Resizes the owner's content while a resize handle is dragged. onDragStart records the start
 * size, aspect ratio, scale, offsets and handle positions. It also sets owner.resizing, so
 * HandlesLayouter leaves the resize handles alone, and hides those handles. Each onDrag clamps the
 * offset and filters it by the dragged handle's ResizeMode tag. It then re-lays out the content
 * and the owner at the new size and moves the anchor handles from their recorded start. onDragEnd
 * clears the flag, puts the resize handles back on the anchors, recomputes the center and reports
 * the final content size.
 */
package com.brivirel.notepad.view;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.drag.TouchDragListener;
import com.brivirel.notepad.view.utils.ResizeMode;
import com.nineoldandroids.view.ViewHelper;

class ResizeListener extends TouchDragListener {

    final RotatableView owner;

    /**
     * Read from the dragged view's tag at drag start; the tag must be a ResizeMode for the cast to
     * succeed.
     */
    private ResizeMode handleType;

    private float aspectRatio;
    private int startWidth;
    private int startHeight;

    /**
     * Start positions recorded in onDragStart; onDrag adds the current diff to these, so each
     * event sets positions absolutely and no error builds up.
     */
    private float handleStartX;
    private float handleStartY;
    private float verticalStartX;
    private float verticalStartY;
    private float horizontalStartX;
    private float horizontalStartY;

    /**
     * Owner size at drag start; onDragEnd uses it as the source rectangle when re-centering a
     * rotated owner.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * Content's top-left in parent coordinates: the owner's position plus its insets, used by
     * clampPoint to find the room left to the parent's edge.
     */
    private float offsetX;
    private float offsetY;

    private float scaleX;
    private float scaleY;

    /**
     * Reused by clampPoint on every event, so onDrag's offset points to this shared object after
     * clamping.
     */
    Point point;

    ResizeListener(RotatableView owner) {
        this.owner = owner;
        this.point = new Point();
    }

    @Override
    public void onDragStart(View view, MotionEvent event) {
        scaleX = ViewUtils.getTotalScaleX(owner);
        scaleY = ViewUtils.getTotalScaleY(owner);
        containerWidth = owner.getWidth();
        containerHeight = owner.getHeight();

        owner.resizing = true;
        startWidth = owner.contentContainer.getRight() - owner.contentContainer.getLeft();
        startHeight = owner.contentContainer.getBottom() - owner.contentContainer.getTop();
        // For example, 200x100 content gives 2.0, which RESIZE_PROPORTIONAL uses to keep the
        // shape.
        aspectRatio = ((float) startWidth) / startHeight;
        handleType = (ResizeMode) view.getTag();
        offsetX = ViewHelper.getX(owner) + owner.leftInset;
        offsetY = ViewHelper.getY(owner) + owner.topInset;

        handleStartX = ViewHelper.getX(owner.resizeHandle);
        handleStartY = ViewHelper.getY(owner.resizeHandle);

        if (owner.rotatable) {
            verticalStartX = ViewHelper.getX(owner.resizeVerticalHandle);
            verticalStartY = ViewHelper.getY(owner.resizeVerticalHandle);
            horizontalStartX = ViewHelper.getX(owner.resizeHorizontalHandle);
            horizontalStartY = ViewHelper.getY(owner.resizeHorizontalHandle);

            owner.resizeVerticalHandle.setVisibility(View.INVISIBLE);
            owner.resizeHorizontalHandle.setVisibility(View.INVISIBLE);
        }

        owner.resizeHandle.setVisibility(View.INVISIBLE);
        // The pivot is centered before the center is computed, so later rotation math uses the
        // content's middle.
        owner.centerPivot();
        owner.center = owner.calculateCenter();

        owner.onDragEnd();
    }

    @Override
    public boolean onDrag(View view, MotionEvent event, PointF screenPoint, PointF downScreenPoint, Point offset) {
        offset = clampPoint(offset.x, offset.y);

        // A null downScreenPoint forces a zero offset, which re-lays out the content at its start
        // size.
        if (downScreenPoint == null) {
            offset.x = 0;
            offset.y = 0;
        }

        // The drag offset is multiplied by the owner's total scale captured at drag start to get
        // the size change in pixels.
        int diffX = (int) (offset.x * scaleX);
        int diffY = (int) (offset.y * scaleY);
        switch (handleType) {
            case RESIZE:
                break;

            case RESIZE_PROPORTIONAL:
                // With ratio 2 and diffX 40, diffY becomes 20. With ratio 0.5 and diffY 40, diffX
                // becomes 20. A ratio of exactly 1 takes the else branch, so diffX equals diffY.
                if (aspectRatio > 1)
                    diffY = (int) (diffX / aspectRatio);
                else
                    diffX = (int) (diffY * aspectRatio);
                break;

            case RESIZE_HORIZONTAL:
                diffY = 0;
                break;

            case RESIZE_VERTICAL:
                diffX = 0;
                break;
        }

        // The content keeps its current position; only its width and height change.
        int currX = (int) ViewHelper.getX(owner.contentContainer);
        int currY = (int) ViewHelper.getY(owner.contentContainer);
        int currW = startWidth + diffX;
        int currH = startHeight + diffY;

        // Updating the layout params lets later layout passes keep the new size instead of
        // reverting to the old one.
        ViewGroup.LayoutParams params = owner.contentContainer.getLayoutParams();
        params.width = currW;
        params.height = currH;
        owner.contentContainer.setLayoutParams(params);
        int wSpec = View.MeasureSpec.makeMeasureSpec(currW, View.MeasureSpec.EXACTLY);
        int hSpec = View.MeasureSpec.makeMeasureSpec(currH, View.MeasureSpec.EXACTLY);
        int wSpecA = View.MeasureSpec.makeMeasureSpec(currW, View.MeasureSpec.UNSPECIFIED);
        int hSpecA = View.MeasureSpec.makeMeasureSpec(currH, View.MeasureSpec.UNSPECIFIED);
        // The content is measured at exactly the new size. The owner is then laid out at its
        // current left and top with UNSPECIFIED specs of the same size.
        owner.layoutChild(owner.contentContainer, currX, currY, wSpec, hSpec);
        owner.layoutChild(owner, owner.getLeft(), owner.getTop(), wSpecA, hSpecA);

        // The anchor handle follows the full diff, since it sits on the bottom-right corner.
        ViewHelper.setX(owner.anchorHandle, handleStartX + diffX);
        ViewHelper.setY(owner.anchorHandle, handleStartY + diffY);

        if (owner.rotatable) {
            // Edge midpoints move by half the diff along their edge, with integer division; for
            // example, diffX 5 moves the vertical anchor by 2.
            ViewHelper.setX(owner.verticalAnchor, verticalStartX + diffX / 2);
            ViewHelper.setY(owner.verticalAnchor, verticalStartY + diffY);
            ViewHelper.setX(owner.horizontalAnchor, horizontalStartX + diffX);
            ViewHelper.setY(owner.horizontalAnchor, horizontalStartY + diffY / 2);
            // The rotate handle's base is horizontalStartX, the horizontal handle's start value.
            ViewHelper.setX(owner.rotateHandle, horizontalStartX + diffX);
        }

        // Reports the new content size while the drag is in progress.
        owner.onOffsetChanged(currW, currH);

        return true;
    }

    @Override
    public void onDragEnd(View view, MotionEvent event) {
        owner.resizing = false;
        // The resize handles are hidden during the drag while the anchors track it, so they are
        // restored to the anchors' final positions here.
        ViewHelper.setX(owner.resizeHandle, owner.anchorHandle.getX());
        ViewHelper.setY(owner.resizeHandle, owner.anchorHandle.getY());
        owner.resizeHandle.setVisibility(View.VISIBLE);

        if (owner.rotatable) {
            ViewHelper.setX(owner.resizeHorizontalHandle, owner.horizontalAnchor.getX());
            ViewHelper.setY(owner.resizeHorizontalHandle, owner.horizontalAnchor.getY());
            ViewHelper.setX(owner.resizeVerticalHandle, owner.verticalAnchor.getX());
            ViewHelper.setY(owner.resizeVerticalHandle, owner.verticalAnchor.getY());

            owner.resizeHorizontalHandle.setVisibility(View.VISIBLE);
            owner.resizeVerticalHandle.setVisibility(View.VISIBLE);
        }

        // For a rotated owner the new center is computed from the old box; for an unrotated owner,
        // calculateCenter gives it directly.
        if (owner.rotationAngle != 0f) {
            PointF r = owner.getPositionF();
            int width = owner.getWidth();
            int height = owner.getHeight();

            // src is the owner box at drag start and dst is the box at the new size, both sharing
            // the same top-left point r.
            RectF src = new RectF(r.x, r.y, r.x + containerWidth, r.y + containerHeight);
            RectF dst = new RectF(r.x, r.y, r.x + width, r.y + height);

            Matrix matrix = new Matrix();
            // CENTER fit maps src's center onto dst's center. The rotation that follows turns that
            // point about src's center by the committed angle, giving the new rotated center.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            matrix.postRotate(owner.rotationAngle, src.centerX(), src.centerY());
            float[] coords = new float[]{
                    src.centerX(),
                    src.centerY()
            };
            matrix.mapPoints(coords);

            // The owner is then placed so its middle lands on that center, and its pivot is
            // centered before the angle is applied again.
            owner.center = new PointF(coords[0], coords[1]);
            owner.setX(owner.center.x - width / 2);
            owner.setY(owner.center.y - height / 2);
            owner.setPivot(width / 2f, height / 2f);
            owner.setRotation(owner.rotationAngle);
        } else
            owner.center = owner.calculateCenter();

        // Reports the final content size, read from the laid-out container.
        owner.onLayoutChanged(owner.contentContainer.getWidth(), owner.contentContainer.getHeight());
    }

    // Clamps the drag offset; the upper bound is only applied while the view is not rotated
    private Point clampPoint(int x, int y) {
        // For example, with startWidth 200 and restrictRect.left 50, x cannot go below -150, so
        // the width stays at least 50. With parentWidth 1000, offsetX 300, rightInset 10 and no
        // extra padding, x cannot exceed 490.
        if (owner.rotationAngle == 0f) {
            x = (x < 0)
                    ?   Math.max(-(startWidth - owner.restrictRect.left), x)
                    :   (int) Math.min(owner.parentWidth - offsetX - startWidth - owner.rightInset - owner.extraPadding.right, x);
            y = (y < 0)
                    ?   Math.max(-(startHeight - owner.restrictRect.top), y)
                    :   (int) Math.min(owner.parentHeight - offsetY - startHeight - owner.bottomInset - owner.extraPadding.bottom, y);

        } else {
            x = (x < 0)
                    ? Math.max(-(startWidth - owner.restrictRect.left), x)
                    : x;
            y = (y < 0)
                    ? Math.max(-(startHeight - owner.restrictRect.top), y)
                    : y;
        }

        point.set(x, y);
        return  point;
    }
}
