/*
 * Tests ImageItemStore, ImageContentView and ImageLayer under Robolectric. The areas covered are
 * hit testing on rotated rectangles, with the hit item raised; the bounds a selected frame reports
 * inside a zoomed parent; selecting an unknown item; the size limits applied on insertion; and
 * clearing the selection when a load ends after the layer hides. DeviceInfo, the store and
 * RenderSettings keep one instance per process, so dropSingletons clears their static fields after
 * every test. The insertion test also clears them first, so the content size it reads belongs to
 * its own qualifiers. Layer tests size a paint layer and hand it to the image layer before
 * attaching it.
 */
package com.brivirel.notepad.imagelayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.brivirel.notepad.data.TemplateRegistry;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.ImageItem;
import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.memento.PaintMementoItem;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.paint.DrawView;
import com.brivirel.notepad.paint.ShadowGLDevice;
import com.brivirel.notepad.view.ScalableFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Image items: which item a tap hits, and the frame that carries an item's transform. */
@RunWith(RobolectricTestRunner.class)
public class ImageItemPartsTest {

    /**
     * Builds an item from its centre, size and rotation angle in degrees; sortIndex orders items,
     * and the hit test prefers the item ordered last where items overlap.
     */
    private static ImageItem item(long id, int sortIndex, float cx, float cy, float w, float h, float angle) {
        ImageItem it = new ImageItem();
        it.setId(id);
        it.setSortIndex(sortIndex);
        it.setCenterLeft(cx);
        it.setCenterTop(cy);
        it.setWidth(w);
        it.setHeight(h);
        it.setRotationAngle(angle);
        return it;
    }

    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void tapHitsTheTopmostItemUnderItInItsRotatedBoundsAndRaisesIt() {
        // flat covers x 0 to 200 and y 80 to 120; upright has the same size turned 90 degrees, so
        // it covers x 80 to 120 and y 0 to 200; far covers 275 to 325 on both axes.
        ImageItem flat = item(1, 0, 100, 100, 200, 40, 0);
        ImageItem upright = item(2, 1, 100, 100, 200, 40, 90);
        ImageItem far = item(3, 2, 300, 300, 50, 50, 0);
        ImageItemStore store = ImageItemStore.getInstance();
        store.setItems(Arrays.asList(flat, upright, far));

        // (100, 170) lies below flat's band but inside upright's, so only upright is hit; at (180,
        // 100) only flat covers the point.
        assertSame(upright, store.findItemAt(down(100, 170)));
        assertSame(flat, store.findItemAt(down(180, 100)));
        // the hit item is raised above all others, so it now wins where both overlap
        List<ImageItem> sorted = store.getSortedItems();
        assertSame(flat, sorted.get(sorted.size() - 1));
        // Both items cover the centre; flat wins only because the previous hit raised it above
        // upright's sort index 1.
        assertSame(flat, store.findItemAt(down(100, 100)));
        // (5, 5) lies outside all three items, so the lookup returns null.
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
        // The bitmap, view size and centre are given the same 120 by 60 dimensions, so the frame
        // wraps the image exactly.
        view.setContent(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888));
        view.setSize(120, 60);
        view.setCenterPosition(150, 200, 120, 60);
        view.showAndLayout();
        view.setItemSelected(true);
        view.refreshContent();
        shadowOf(Looper.getMainLooper()).idle();

        // Doubling the parent's scale around its origin after layout would double the on-screen
        // rect to 240 by 120 centred at (300, 400); the reported rect keeps the item's own 120 by
        // 60 at (150, 200), within one pixel.
        layer.setPivotX(0);
        layer.setPivotY(0);
        layer.setScaleX(2);
        layer.setScaleY(2);
        RectF bounds = view.getTransformedImageViewRectF();
        assertEquals(120f, bounds.width(), 1f);
        assertEquals(60f, bounds.height(), 1f);
        assertEquals(150f, bounds.centerX(), 1f);
        assertEquals(200f, bounds.centerY(), 1f);
    }

    @Test
    public void selectingAnItemOutsideTheStoreSelectsNothing() {
        ImageItemStore store = ImageItemStore.getInstance();
        store.setItems(Arrays.asList(item(1, 0, 100, 100, 50, 50, 0), item(2, 1, 300, 300, 50, 50, 0)));
        // The item with id 9 was never given to the store, so selecting it leaves the selection
        // null.
        store.selectItem(item(9, 0, 0, 0, 10, 10, 0));
        assertNull(store.getSelectedItem());
    }

    /** Screen size, image store and render flags live once per process; each test leaves them unset. */
    @After
    public void dropSingletons() throws Exception {
        // Setting these private static fields to null means no test sees another test's items,
        // selection, screen size or render flags.
        for (Field f : new Field[]{DeviceInfo.class.getDeclaredField("instance"),
                ImageItemStore.class.getDeclaredField("object"), RenderSettings.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** An image layer over a sized paint layer in a fresh activity. */
    private static ImageLayer layer(Activity activity, List<ImageItem> items) {
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        DrawView paint = new DrawView(activity, () -> { }, new PaintMementoItem(),
                new Notepad("images", TemplateRegistry.getDefaultTemplate()));
        content.addView(paint);
        paint.setSize(320, 470);
        ImageLayer layer = new ImageLayer(activity, () -> { }, items);
        layer.setPaintLayer(paint);
        content.addView(layer);
        shadowOf(Looper.getMainLooper()).idle();
        return layer;
    }

    @Test
    @Config(qualifiers = "w400dp-h420dp")
    public void insertedImageTallerThanTheLimitOnAWideContentAreaFitsItsTwoThirds() throws Exception {
        // Called before the activity is built, so no earlier test's content size is carried into
        // this one.
        dropSingletons();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Point area = DeviceInfo.getInstance().getContentSize();
        // The limits are two thirds of the content area on each axis; the check below makes sure
        // the width limit is more than 20 px above the height limit, so a bitmap can be too tall
        // yet narrow enough.
        float maxh = area.y * 2f / 3, maxw = area.x * 2f / 3;
        assertTrue(maxw > maxh + 20);
        ImageLayer layer = layer(activity, new java.util.ArrayList<>());
        Notepad notepad = new Notepad("images", TemplateRegistry.getDefaultTemplate());
        // Saving the notepad gives getActivePage a stored page to return for the layer.
        NotepadRepository.saveNotepad(notepad);
        layer.setCurrentNotepadPage(NotepadRepository.getActivePage(notepad.getId()));
        File file = new File(activity.getCacheDir(), "picked.png");
        // Creates an empty file at the path that the layer is given as its current image file.
        new FileOutputStream(file).close();
        layer.setCurrentImageFile(file);

        // wider than tall, taller than two thirds of the area, narrower than two thirds of it
        layer.insertImage(Bitmap.createBitmap((int) maxw - 4, (int) maxh + 8, Bitmap.Config.ARGB_8888));
        ImageItem placed = ImageItemStore.getInstance().getSelectedItem();
        assertTrue(placed.getHeight() <= maxh);
        assertTrue(placed.getWidth() <= maxw);
    }

    @Test
    public void cancellingTheLoadLeavesNoItemSelected() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "stored.png");
        new FileOutputStream(file).close();
        ImageItem stored = item(4, 0, 100, 100, 80, 60, 0);
        stored.setFileName(file.getPath());
        ImageLayer layer = layer(activity, Arrays.asList(stored));

        ((ShadowGLDevice) Shadow.extract(layer.paintLayer)).awaitIdle();
        shadowOf(Looper.getMainLooper()).idle();

        // the load has drawn the item and posted its end when the screen closes
        layer.startLoad();
        // Polls up to 200 times at 10 ms while the main looper has nothing queued, and stops once
        // the background load posts its end; the looper is not drained, so that end stays pending.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertSame(stored, ImageItemStore.getInstance().getSelectedItem());
        // Hiding the layer comes before the posted end runs, and the final check shows that
        // running the end afterwards leaves nothing selected.
        layer.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ImageItemStore.getInstance().getSelectedItem());
    }
}
