/*
 * Robolectric test of the cut tool, hosted in a bare activity whose FrameLayout stands in for the
 * zoomable page. A touch on the CutLayer places a CutToolView at the touch point. Clicks on the
 * tool's action panel then reach the listener as an action plus a rect. The test checks where the
 * tool is placed, that the reported rect stays in unzoomed page units after the page is scaled,
 * and that Cancel resets the static clipboardMode and hides the tool after a short delay.
 */
package com.brivirel.notepad.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.brivirel.notepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cut tool: a touch starts a selection, its buttons report the selection's page rect. */
@RunWith(RobolectricTestRunner.class)
public class CutLayerPartsTest {

    @Test
    public void touchStartsSelectionAndActionsReportItsUnzoomedRect() {
        CutToolView.clipboardMode = 0; // static: a cut in an earlier test of this JVM leaves it set
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        CutLayer layer = new CutLayer(activity, () -> { });
        page.addView(layer);
        // Scale 1 and a 320×470 page rect, so layer coordinates and page coordinates are the same
        // when the tool is placed.
        layer.setScaleAndRect(1f, new Rect(0, 0, 320, 470));
        List<CutAction> actions = new ArrayList<>();
        List<Rect> rects = new ArrayList<>();
        // Actions and rects are recorded in click order, so index 0 belongs to the first button
        // pressed.
        layer.setOnCutToolActionListener((tool, action, anchor) -> {
            actions.add(action);
            rects.add(anchor);
        });

        // Lets the layer finish layout and any posted work before it receives touches.
        shadowOf(Looper.getMainLooper()).idle();
        // The arguments are downTime, eventTime, action, x, y and metaState: a press at (100,
        // 150).
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();
        CutToolView tool = (CutToolView) layer.getChildAt(0);
        int pad = (int) activity.getResources().getDimension(R.dimen.cut_tool_padding_left_top);
        // The tool is offset by its padding, so its content starts at the touch point; with a 10
        // px padding the tool would sit at (90, 140).
        assertEquals(100 - pad, (int) tool.getX());
        assertEquals(150 - pad, (int) tool.getY());

        // the page is zoomed 2x; the reported rect is still in page units: the 60dp content inside the frame
        page.setPivotX(0);
        page.setPivotY(0);
        // The page is scaled around its top-left corner, so page coordinates are stretched but not
        // shifted.
        page.setScaleX(2);
        page.setScaleY(2);
        Button left = (Button) tool.actionPanel.findContentViewById(R.id.btn_left);
        left.performClick();
        assertEquals(CutAction.CUT, actions.get(0));
        Rect anchor = rects.get(0);
        int border = (int) tool.getBorderWidth();
        // The expected side is 60 dp in pixels minus one border on each side; at density 2 with a
        // 3 px border that is 120 − 6 = 114.
        int size = Math.round(60 * activity.getResources().getDisplayMetrics().density) - 2 * border;
        assertEquals(size, anchor.width());
        assertEquals(size, anchor.height());
        int dx = anchor.left - (int) tool.getX();
        assertTrue(dx > 0);
        // A positive offset that is equal on both axes shows the rect is inset evenly from the
        // tool's unscaled position, so the 2× zoom was not applied to it.
        assertEquals(dx, anchor.top - (int) tool.getY());

        // after a cut the panel offers Paste/Cancel; Cancel clears the selection shortly after
        assertEquals(activity.getString(R.string.action_paste), left.getText().toString());
        ((Button) tool.actionPanel.findContentViewById(R.id.btn_right)).performClick();
        assertEquals(CutAction.CANCEL, actions.get(1));
        // Cancel clears the selection only after a delay, so 150 ms of fake time must pass before
        // the state checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(0, CutToolView.clipboardMode);
        assertEquals(View.GONE, tool.getVisibility());
        assertEquals(activity.getString(R.string.action_cut), left.getText().toString());
    }
}
