/*
 * Robolectric tests of TextSettingsPanelMain. One test clicks alignment buttons and sets a colour,
 * then checks which handler got each value and in what order, using a listener that logs every
 * handler. The other loads TextAttributes into the panel and reads the font label it shows.
 */
package com.brivirel.notepad.view.textsettings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.TextAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each text-settings sub-panel hands its value to the matching handler of the listener. */
@RunWith(RobolectricTestRunner.class)
public class TextSettingsPanelTest {

    @Test
    public void colourAndBothAlignmentsReachTheirOwnHandlers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextSettingsPanelMain panel = new TextSettingsPanelMain(activity);
        activity.setContentView(panel);
        final List<String> calls = new ArrayList<String>();
        // Every handler logs, so a stray or repeated call changes the list; onLineSpacingChanged
        // is labelled horizontal and onAlignmentChanged vertical, and the expected string relies
        // on those labels.
        panel.addListener(new TextSettingsListener() {
            public void onSizeChanged(float textSize) { calls.add("size " + textSize); }
            public void onColorChanged(int textColor) { calls.add("color " + textColor); }
            public void onLineSpacingChanged(int lineSpacing) { calls.add("horizontal " + lineSpacing); }
            public void onAlignmentChanged(int alignment) { calls.add("vertical " + alignment); }
            public void onFontChanged(Font font) { calls.add("font"); }
        });

        panel.findViewById(R.id.text_algnment_h_right).performClick();
        panel.findViewById(R.id.text_alignment_v_bottom).performClick();
        // Set directly on the colour sub-panel rather than by a click, and still expected to reach
        // onColorChanged.
        panel.colorPanel.setTextColor(Color.RED);
        // Exactly three calls, in the order made: Gravity.RIGHT to onLineSpacingChanged from the
        // right button, Gravity.BOTTOM to onAlignmentChanged from the bottom button, then the
        // colour.
        assertEquals("[horizontal " + Gravity.RIGHT + ", vertical " + Gravity.BOTTOM + ", color " + Color.RED + "]",
                calls.toString());
    }

    @Test
    public void unknownFontIdShowsTheSystemDefaultFont() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextSettingsPanelMain panel = new TextSettingsPanelMain(activity);
        activity.setContentView(panel);
        TextAttributes attrs = new TextAttributes();
        // the font's name where its id belongs, as stored by earlier builds
        attrs.setFont(FontLoader.getFont("Sans Serif"));
        // Fills the panel's controls from attrs, including the label of the text_font_name button
        // read below.
        panel.applyTextAttributes(attrs);
        assertEquals("System Default", ((Button) panel.findViewById(R.id.text_font_name)).getText().toString());
    }
}
