package com.brivirel.notepad.imagelayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.view.ScalableFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Image items: which item a tap hits, and the frame that carries an item's transform. */
@RunWith(RobolectricTestRunner.class)
public class ImageItemPartsTest {

    private static ImageItem item(long id, int sortIndex, float cx, float cy, float w, float h, float angle) {
        ImageItem it = new ImageItem();
        it.setId(id);
        it.setSortIndex(sortIndex);
        it.setCenterLeft(cx);
        it.setCenterTop(cy);
        it.setWidth(w);
        it.setHeight(h);
        it.setTempHeight(angle);
        return it;
    }

    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void tapHitsTheTopmostItemUnderItInItsRotatedBoundsAndRaisesIt() {
        ImageItem flat = item(1, 0, 100, 100, 200, 40, 0);
        ImageItem upright = item(2, 1, 100, 100, 200, 40, 90);
        ImageItem far = item(3, 2, 300, 300, 50, 50, 0);
        ImageItemStore store = ImageItemStore.getInstance();
        store.setItems(Arrays.asList(flat, upright, far));

        assertSame(upright, store.findItemAt(down(100, 170)));
        assertSame(flat, store.findItemAt(down(180, 100)));
        // the hit item is raised above all others, so it now wins where both overlap
        List<ImageItem> sorted = store.getSortedItems();
        assertSame(flat, sorted.get(sorted.size() - 1));
        assertSame(flat, store.findItemAt(down(100, 100)));
        assertNull(store.findItemAt(down(5, 5)));
    }

    @Test
    public void selectedFrameCentresTheItemAndReportsItsSizeWithoutZoom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScalableFrameLayout layer = new ScalableFrameLayout(activity);
        activity.setContentView(layer);
        layer.setScaleAndRect(1f, new Rect(0, 0, 320, 470));
        ImageContentView view = new ImageContentView(activity);
        layer.addView(view);

        // the steps ImageLayer.insertImage takes for a 120x60 item centred at (150, 200)
        view.setZoom(1f);
        view.setContent(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888));
        view.setSize(120, 60);
        view.setCenterPosition(150, 200, 120, 60);
        view.showAndLayout();
        view.setItemSelected(true);
        view.refreshContent();
        shadowOf(Looper.getMainLooper()).idle();

        layer.setPivotX(0);
        layer.setPivotY(0);
        layer.setScaleX(2);
        layer.setScaleY(2);
        RectF bounds = view.getTransformedImageViewRectTest();
        assertEquals(120f, bounds.width(), 1f);
        assertEquals(60f, bounds.height(), 1f);
        assertEquals(150f, bounds.centerX(), 1f);
        assertEquals(200f, bounds.centerY(), 1f);
    }
}
