/*
 * Robolectric tests of SmartObjectView on a 1000×1000 page at scale 1. setUp builds a 200×100
 * square item, adds the shape to the page and lets layout run. Each test then drags one handle and
 * reads the result back from three places: the content view, the shape view and the
 * ImageImportParams item the shape was built from. The item is checked because the handles must
 * write their size and angle back into it.
 */
package com.brivirel.notepad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.notepad.items.smart.shapes.SmartObjectView;
import com.brivirel.notepad.smart.ImageImportParams;
import com.brivirel.notepad.smart.ShapeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A shape on the page: its handles resize it along their axis and turn it, snapping to right angles. */
@RunWith(RobolectricTestRunner.class)
public class ShapeViewTest {

    private SmartObjectView shape;
    private ImageImportParams item;

    /**
     * Every event has down time and event time 0, so code that measures time between events sees
     * none; as no offset is applied, the raw coordinates equal x and y.
     */
    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * A single move carries the whole drag, so a handle must apply the full offset from its down
     * point on one move; the events go straight to the handle, not through the page or the shape.
     */
    private static void drag(View handle, float x0, float y0, float x1, float y1) {
        handle.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x0, y0));
        handle.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x1, y1));
        handle.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x1, y1));
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScalableFrameLayout page = new ScalableFrameLayout(activity);
        // The rect's bottom, 1000, is the limit the bottom-handle test expects the stretch to stop
        // at.
        page.setScaleAndRect(1f, new Rect(0, 0, 1000, 1000));
        activity.setContentView(page);
        item = new ImageImportParams(ShapeType.SQUARE);
        item.setWidth(200);
        item.setHeight(100);
        shape = new SmartObjectView(activity, item, true);
        page.addView(shape);
        shape.rebuildShape();
        // Runs the main looper's pending work, including the layout pass, so sizes read by the
        // tests are no longer zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sideHandlesResizeOneAxisAndStoreTheSize() {
        assertEquals(200, shape.getContentView().getWidth());
        // the right-edge handle widens only
        drag(shape.resizeHorizontalHandle, 0, 0, 40, 30);
        // Right handle dragged by (40, 30): the width becomes 200 + 40 = 240, and the 30 px of
        // vertical travel leaves the height at 100.
        assertEquals(240, shape.getContentView().getWidth());
        assertEquals(100, shape.getContentView().getHeight());
        assertEquals(240, item.getWidth());
        // the bottom handle heightens only
        drag(shape.resizeVerticalHandle, 0, 0, 25, 20);
        assertEquals(240, shape.getContentView().getWidth());
        // Bottom handle dragged by (25, 20): the height becomes 100 + 20 = 120, and the width
        // keeps the 240 of the previous drag, so the drags build on each other.
        assertEquals(120, item.getHeight());
    }

    @Test
    public void rotateHandleTurnsAboutTheCenterAndSnapsToRightAngles() {
        // The centre in the page's coordinates, from the shape's position plus half its size; the
        // drag points are placed 100 px from it.
        float cx = shape.getX() + shape.getWidth() / 2f;
        float cy = shape.getY() + shape.getHeight() / 2f;
        // from the right of the center to 2 degrees short of straight below: 88 degrees, shown and kept as 90
        double a = Math.toRadians(2);
        drag(shape.rotateHandle, cx + 100, cy,
                (float) (cx + 100 * Math.sin(a)), (float) (cy + 100 * Math.cos(a)));
        // The view's rotation, the shape's own angle and the item's stored angle must all hold the
        // snapped value.
        assertEquals(90f, shape.getRotation(), 0.001f);
        assertEquals(90f, shape.getRotationAngle(), 0.001f);
        assertEquals(90f, item.getRotationAngle(), 0.001f);
        // 30 degrees further is not near a right angle and is kept as it is
        a = Math.toRadians(-30);
        drag(shape.rotateHandle, cx, cy + 100,
                (float) (cx + 100 * Math.sin(a)), (float) (cy + 100 * Math.cos(a)));
        // With y pointing down, the drag starts straight below the centre at 90° and ends at
        // atan2(86.6, -50) = 120°, 30° further round; the wider tolerance allows for float
        // trigonometry.
        assertEquals(120f, shape.getRotationAngle(), 0.01f);
    }

    @Test
    public void bottomHandleStretchesTheShapeDownToThePageEdgeAndNoFurther() {
        int contentTop = (int) shape.getY() + shape.topInset;
        drag(shape.resizeVerticalHandle, 0, 0, 0, 2000);
        // A 2000 px drag is clamped so that the content's bottom plus bottomInset lands on the
        // page bottom at 1000, giving a height of 1000 - bottomInset - contentTop.
        assertEquals(1000 - shape.bottomInset - contentTop, shape.getContentView().getHeight());
    }

    @Test
    public void rotationTurnedOnAfterConstructionLeavesThePlainItemSelectable() {
        // Built with rotation off and added beside the shape, then switched on only afterwards.
        RotatableView plain = new RotatableView(shape.getContext());
        ((ViewGroup) shape.getParent()).addView(plain);
        plain.setRotatable(true);
        // A down at (5, 5), inside the view, must select it and show its resize handle.
        plain.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
        assertTrue(plain.isSelected());
        assertEquals(View.VISIBLE, plain.resizeHandle.getVisibility());
    }
}
