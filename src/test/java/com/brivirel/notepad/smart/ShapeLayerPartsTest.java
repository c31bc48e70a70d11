/*
 * Tests the shapes layer: an event carrying a shape type adds one selected SmartObjectView,
 * touches are hit-tested against its screen rect, and a touch outside bakes it into a Thumbnail
 * posted on the default EventBus, then removes it. Further checks cover the dialog that refresh
 * opens, which writes picker, fill-button and seek-bar choices back to the selected shape, and a
 * percent-style ColorButton, which draws its circle before its label. The receiver is registered
 * on the global bus inside try/finally, so a failed assertion cannot leave it subscribed for later
 * tests.
 */
package com.brivirel.notepad.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brivirel.notepad.R;
import com.brivirel.notepad.items.smart.shapes.SmartObjectView;
import com.brivirel.notepad.model.NotepadHolder;
import com.brivirel.notepad.model.Thumbnail;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ButtonStyle;
import com.brivirel.notepad.view.ColorButton;
import com.brivirel.notepad.view.CustomNumberPicker;

import de.greenrobot.event.EventBus;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The shapes layer: a picked shape is placed selected, hit-tested, and baked on a tap outside it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeLayerPartsTest {

    /**
     * greenrobot EventBus delivers posted events to public onEvent methods by parameter type, so
     * this collects every Thumbnail posted while it is registered.
     */
    public static class Receiver {
        final List<Thumbnail> thumbnails = new ArrayList<>();

        public void onEvent(Thumbnail thumbnail) {
            thumbnails.add(thumbnail);
        }
    }

    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void pickedShapeIsHitWhereItIsAndBakedIntoAThumbnailOnATapOutside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLayer layer = new ImageLayer(activity);
        activity.setContentView(layer);
        layer.setScaleAndRect(1f, new Rect(0, 0, 320, 470));
        // Draining the looper applies the layer's size and layout before any shape is added.
        shadowOf(Looper.getMainLooper()).idle();
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        try {
            // The event is handed straight to the layer rather than posted, so the shape is added
            // without going through the bus.
            layer.onEvent(new NotepadHolder(ShapeType.OVAL));
            shadowOf(Looper.getMainLooper()).idle();
            SmartObjectView shape = layer.selectedView;
            assertTrue(shape.isSelected());
            assertEquals(1, layer.getChildCount());

            // The shape's screen rect gives a centre that must hit and a point 80 px past its
            // bottom-right corner that must miss.
            Rect onScreen = ViewUtils.getScreenRect(shape);
            assertTrue(layer.isTouchOnSelected(down(onScreen.centerX(), onScreen.centerY())));
            assertFalse(layer.isTouchOnSelected(down(onScreen.right + 80, onScreen.bottom + 80)));

            // The same missing point, dispatched as a real touch, bakes the shape; the checks
            // follow without idling, so the thumbnail is posted synchronously.
            layer.dispatchTouchEvent(down(onScreen.right + 80, onScreen.bottom + 80));
            assertEquals(1, receiver.thumbnails.size());
            Thumbnail baked = receiver.thumbnails.get(0);
            assertEquals(ShapeType.OVAL, baked.getDetails().getType());
            // The baked bitmap is exactly as wide as the shape view was measured.
            assertEquals(shape.getMeasuredWidth(), baked.getBitmap().getWidth());
            assertNull(layer.selectedView);
            assertEquals(0, layer.getChildCount());
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void settingsDialogChoicesRestyleTheSelectedShape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLayer layer = new ImageLayer(activity);
        activity.setContentView(layer);
        layer.setScaleAndRect(1f, new Rect(0, 0, 320, 470));
        shadowOf(Looper.getMainLooper()).idle();
        layer.onEvent(new NotepadHolder(ShapeType.SQUARE));
        shadowOf(Looper.getMainLooper()).idle();
        SmartObjectView shape = layer.selectedView;

        layer.refresh();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the "+" of the line width picker: width 1.5^step
        CustomNumberPicker width = (CustomNumberPicker) dialog.findViewById(R.id.picker_line_size);
        // its value is drawn at its 14sp, 28 px on this screen
        assertEquals(28f, width.valueField.getTextSize(), 0.01f);
        // Child 2 of the picker is its "+", which raises the value by one; the expected width is
        // 1.5 to that new value, truncated: a value of 3 becomes 4, and 1.5^4 = 5.06 gives 5.
        int step = width.getValue() + 1;
        width.getChildAt(2).performClick();
        assertEquals((int) Math.pow(1.5, step), shape.getCurrentLineWidth());
        // the second fill button is the first listed colour, after "none"
        ViewGroup fills = (ViewGroup) dialog.findViewById(R.id.container_shape_fill_color);
        // Child 0 of the fill container is the "none" button, so child 1 carries the first real
        // colour.
        fills.getChildAt(1).performClick();
        assertEquals(((ColorButton) fills.getChildAt(1)).getColor(), shape.getCurrentFillColor());
        // opacity steps 0-10 become fill alpha 0-255
        ((DiscreteSeekBar) dialog.findViewById(R.id.discrete1)).setProgress(5);
        assertEquals(127, shape.getCurrentFillColorAlpha());
    }

    @Test
    public void percentButtonDrawsItsCircleAndLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorButton percent = new ColorButton(activity, ButtonStyle.Percent);
        percent.setText("50%");
        final List<String> drawn = new ArrayList<>();
        // A Canvas subclass records the calls instead of checking pixels, so the recorded order
        // shows the circle drawn before the text.
        percent.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                drawn.add("circle");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals("[circle, 50%]", drawn.toString());
    }
}
