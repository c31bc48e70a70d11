/*
 * A Robolectric test of ToolHeaderBar. It opens the pen's colour and size panel, picks a colour
 * and a size, clicks the clear button after switching to the eraser, and clicks the pages button.
 * It checks both toolBarData and the calls a recording ToolHeaderListener logs.
 */
package com.brivirel.notepad.view.toolbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A pick in the tool bar's colour/size panel, and its clear button, reach the bar's listeners. */
@RunWith(RobolectricTestRunner.class)
public class ToolHeaderBarTest {

    /**
     * Written by the recorder and read by the assertions; one entry per listener call, in call
     * order.
     */
    private final List<String> calls = new ArrayList<String>();

    private final ToolHeaderListener recorder = new ToolHeaderListener() {
        public void onUndo() { calls.add("undo"); }
        public void onRedo() { calls.add("redo"); }
        public void onTextModeSelected() { calls.add("text"); }
        public void onLayerModeChanged(ElementType type) { calls.add("layer " + type); }
        // Logs the tool, the colour int and the size index, such as "PEN <colour> 4".
        public void onToolChanged(ToolType type, int color, int size) { calls.add(type + " " + color + " " + size); }
        public void onToolReset() { calls.add("reset"); }
        public void onPanelShown() { calls.add("shown"); }
        public void onPanelHidden() { calls.add("hidden"); }
        public void onPagesViewStateChanged(PanelState state) { calls.add("pages " + state); }
    };

    @Test
    @Config(qualifiers = "xhdpi")
    public void colorAndSizePicksAndClearReachTheListener() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolHeaderBar bar = new ToolHeaderBar(activity);
        activity.setContentView(bar);
        bar.addToolListener(recorder);
        bar.penView.performClick();
        ColorSizePanel panel = bar.toolPopup.colorSizePanel;

        // The size index before any pick; the colour pick's call must carry it, since picking a
        // colour alone keeps the size.
        int size0 = bar.toolBarData.getPenSizeIndex();
        // the fourth pen colour
        calls.clear();
        // calls was cleared just before, so only the colour and size picks are logged, and
        // anything the pen click logged is dropped.
        ViewGroup pens = (ViewGroup) panel.penView;
        pens.getChildAt(3).performClick();
        int green = activity.getResources().getColor(R.color.pen_green);
        assertEquals(green, bar.toolBarData.getPenColor());
        // size button "5" is index 4
        View five = panel.findViewById(R.id.size_panel_full).findViewById(4);
        // its label is drawn at its 16sp, 32 px on this screen
        assertEquals(32f, ((Button) five).getTextSize(), 0.01f);
        five.performClick();
        // The second call carries green with size 4, so the colour chosen first is kept when the
        // size changes.
        assertEquals(4, bar.toolBarData.getPenSizeIndex());
        assertEquals("[PEN " + green + " " + size0 + ", PEN " + green + " 4]", calls.toString());

        // the eraser panel's clear button resets the tools; the pages button reports the drawer state
        // (taps closer than 150 ms of wall-clock time to the last one are dropped)
        Thread.sleep(200);
        // The panel captured from the pen's popup is still the one whose clearButton is clicked
        // after switching to the eraser.
        bar.eraserView.performClick();
        panel.clearButton.performClick();
        // Only the last entry is checked, so other calls logged by the eraser click do not matter.
        assertEquals("reset", calls.get(calls.size() - 1));
        Thread.sleep(200);
        bar.pagesButton.performClick();
        assertEquals("pages OPENED", calls.get(calls.size() - 1));
    }
}
