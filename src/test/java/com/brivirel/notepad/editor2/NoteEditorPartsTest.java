/*
 * Tests that a note editor view in a Robolectric activity creates, fills, styles and removes text
 * boxes as taps and typing arrive, and that its auto scroller stops rescheduling when the scroll
 * cannot move. Each test builds the editor through editorOnPage and drains the main looper before
 * sending touches, so layout and posted work are done first. The assertions read package-visible
 * fields directly, such as noteItems, selectedItem, needsSave, keyboardVisible and autoScroller,
 * and they rely on boxes being appended to noteItems in creation order.
 */
package com.brivirel.notepad.editor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.util.KeyboardHelper;
import com.brivirel.notepad.view.ScrollCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The text layer: a tap places a box, typing edits it, a tap elsewhere deselects or drops it. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorPartsTest {

    /**
     * Builds a single-pointer ACTION_DOWN at (x, y) with zero times and no meta state; no matching
     * up event is ever sent, so each one acts as a bare tap.
     */
    private static MotionEvent down(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /** A text layer laid over a 320 x 470 page, as the page editor sets it up. */
    private static NoteEditorView editorOnPage(Activity activity) {
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        // A fresh keyboard helper and a no-op change callback are the editor's only collaborators
        // in these tests.
        NoteEditorView editor = new NoteEditorView(activity, new KeyboardHelper(activity), () -> { });
        content.addView(editor);
        editor.setScaleAndRect(1f, new Rect(0, 0, 320, 470));
        // Draining the main looper runs layout and any work the editor posts after getting its
        // rect, so later touches see measured children.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void tapPlacesBoxTypingEditsAndTapElsewhereKeepsOnlyFilledBoxes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoteEditorView editor = editorOnPage(activity);
        // The padding comes from resources, so the expected box top follows whatever the dimension
        // resolves to on the test configuration.
        int pad = (int) activity.getResources().getDimension(R.dimen.text_tool_padding_left_top);

        // tap on the empty page: a selected box whose top is the tap minus the padding
        editor.dispatchTouchEvent(down(100, 300));
        // The new box may be placed through posted work; without this idle, noteItems could still
        // be empty when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, editor.noteItems.size());
        NoteItemView box = editor.noteItems.get(0);
        assertSame(box, editor.selectedItem);
        // With the tap at y 300 and padding p, both the item's stored top and the view's Y equal
        // 300 minus p, so the view position mirrors the data.
        assertEquals(300 - pad, box.getTextItemData().getTop());
        assertEquals(300 - pad, (int) box.getY());

        // typing goes into the box's item and marks the layer for saving
        editor.needsSave = false;
        box.editText.setText("Hello");
        // This colour on the filled box is the style the next new box inherits, checked further
        // down.
        box.setTextColor(Color.RED);
        assertEquals("Hello", box.getTextItemData().getText());
        assertTrue(editor.hasChanges());

        // a tap above the box deselects it; a box with text stays
        editor.dispatchTouchEvent(down(100, 5));
        assertFalse(box.isSelected());
        assertEquals(1, editor.noteItems.size());

        // the next tap makes a new box in the last box's style; left empty, it is dropped on deselect
        editor.dispatchTouchEvent(down(100, 5));
        assertEquals(2, editor.noteItems.size());
        NoteItemView second = editor.noteItems.get(1);
        assertEquals(Color.RED, second.getTextItemData().getAttributes().getColor());
        // Deselecting the empty second box removes it from noteItems and from the view hierarchy,
        // which leaves the first box as the only child.
        editor.dispatchTouchEvent(down(100, 400));
        assertEquals(1, editor.noteItems.size());
        assertSame(box, editor.noteItems.get(0));
        assertEquals(1, editor.getChildCount());
    }

    @Test
    public void autoScrollStopsWhenTheScrollCannotFollowUpwards() {
        NoteEditorView editor = editorOnPage(Robolectric.buildActivity(Activity.class).setup().get());
        editor.dispatchTouchEvent(down(100, 300));
        shadowOf(Looper.getMainLooper()).idle();

        // the selected box lies above the editor's top, and the scroll is already at its upper limit
        editor.noteItems.get(0).setY(-100);
        int[] steps = {0};
        editor.setScrollDelegate(new ScrollCallback() {
            public void stopScroll() { }
            public void scrollTo(float to) { steps[0]++; }
            // A current scroll of 0 puts the scroll at its upper limit, and the counter records
            // each scrollTo request.
            public float getCurrentScroll() { return 0; }
        });
        editor.keyboardVisible = true;
        // The scroller runs once by hand; idling for a second lets any re-posted runs fire, and a
        // single scrollTo call shows it stops once the scroll stays at 0.
        editor.autoScroller.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, steps[0]);
    }
}
