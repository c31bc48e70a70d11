/*
 * Defines fixed color presets for pens, markers and erasers, and maps a tool type to its array.
 * findPreset resolves each preset's color resource through the context and returns the first one
 * whose color int equals the requested color. The two _EXTENDED arrays are never returned by
 * getPresets.
 */
package com.brivirel.notepad.data;

import android.content.Context;
import android.content.res.Resources;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ToolType;

public class ToolPalettes {
    // @formatter:off
    public static final ColorPreset[] PENS = {
        new ColorPreset(R.color.pen_red, R.drawable.pen_1, false),
        new ColorPreset(R.color.pen_orange, R.drawable.pen_2, false),
        new ColorPreset(R.color.pen_yellow, R.drawable.pen_3, false),
        new ColorPreset(R.color.pen_green, R.drawable.pen_4, false),
        new ColorPreset(R.color.pen_blue, R.drawable.pen_5, false),
        new ColorPreset(R.color.pen_blue_dark, R.drawable.pen_6, true),
        new ColorPreset(R.color.pen_violet, R.drawable.pen_7, false),
        new ColorPreset(R.color.pen_black, R.drawable.pen_8, true),
        new ColorPreset(R.color.pen_white, R.drawable.pen_9, false),
        new ColorPreset(R.color.pen_gray, R.drawable.pen_10, false),
        new ColorPreset(R.color.pen_brown, R.drawable.pen_11, true)
    };

    /**
     * Holds the same eleven pen colors as PENS in a different order. The first five are visible
     * and the other six hidden. Every isDark here is false, including black, dark blue and brown,
     * which are marked dark in PENS.
     */
    public static final ColorPreset[] PENS_EXTENDED = {
        new ColorPreset(R.color.pen_red, R.drawable.pen_1, false, true),
        new ColorPreset(R.color.pen_orange, R.drawable.pen_2, false, true),
        new ColorPreset(R.color.pen_green, R.drawable.pen_4, false, true),
        new ColorPreset(R.color.pen_black, R.drawable.pen_8, false, true),
        new ColorPreset(R.color.pen_blue_dark, R.drawable.pen_6, false, true),

        new ColorPreset(R.color.pen_yellow, R.drawable.pen_3, false, false),
        new ColorPreset(R.color.pen_white, R.drawable.pen_9, false, false),
        new ColorPreset(R.color.pen_gray, R.drawable.pen_10, false, false),
        new ColorPreset(R.color.pen_brown, R.drawable.pen_11, false, false),
        new ColorPreset(R.color.pen_blue, R.drawable.pen_5, false, false),
        new ColorPreset(R.color.pen_violet, R.drawable.pen_7, false, false)
    };


    /**
     * Brown is the only marker flagged dark.
     */
    public static final ColorPreset[] MARKERS = {
        new ColorPreset(R.color.marker_blue, R.drawable.marker_5, false),
        new ColorPreset(R.color.marker_green, R.drawable.marker_6, false),
        new ColorPreset(R.color.marker_orange, R.drawable.marker_2, false),
        new ColorPreset(R.color.marker_violet, R.drawable.marker_3, false),
        new ColorPreset(R.color.marker_red, R.drawable.marker_4, false),
        new ColorPreset(R.color.marker_yellow, R.drawable.marker_1, false),
        new ColorPreset(R.color.marker_brown, R.drawable.marker_7, true)
    };
    /**
     * Holds the same seven marker colors as MARKERS, reordered. The first five stay visible, brown
     * and orange are hidden, and brown keeps its dark flag.
     */
    public static final ColorPreset[] MARKERS_EXTENDED = {
        new ColorPreset(R.color.marker_blue, R.drawable.marker_5, false),
        new ColorPreset(R.color.marker_green, R.drawable.marker_6, false),
        new ColorPreset(R.color.marker_violet, R.drawable.marker_3, false),
        new ColorPreset(R.color.marker_red, R.drawable.marker_4, false),
        new ColorPreset(R.color.marker_yellow, R.drawable.marker_1, false),
        new ColorPreset(R.color.marker_brown, R.drawable.marker_7, true, false),
        new ColorPreset(R.color.marker_orange, R.drawable.marker_2, false, false)
    };

    /**
     * All three erasers resolve to the same white and differ only in drawable. So findPreset with
     * ERASER and white always returns the first one, the small eraser.
     */
    public static final ColorPreset[] ERASERS = {
        new ColorPreset(android.R.color.white, R.drawable.eraser_small, false),
        new ColorPreset(android.R.color.white, R.drawable.eraser_medium, false),
        new ColorPreset(android.R.color.white, R.drawable.eraser_big, false),
    };
    // @formatter:on

    public static ColorPreset[] getPresets(ToolType type) {
        // A ToolType other than PEN, MARKER or ERASER falls back to PENS, and a null type throws
        // NullPointerException from the enum switch.
        switch (type) {
        case PEN:
            return ToolPalettes.PENS;
        case MARKER:
            return ToolPalettes.MARKERS;
        case ERASER:
            return ToolPalettes.ERASERS;
        default:
            return ToolPalettes.PENS;
        }
    }

    public static ColorPreset findPreset(Context context, ToolType type, int color) {
        final Resources resources = context.getResources();
        final ColorPreset[] presets = getPresets(type);
        for (ColorPreset preset : presets) {
            // Scans in array order and compares resolved color ints, so when two presets resolve
            // to the same value the earlier one wins, and any difference in alpha means no match.
            if (resources.getColor(preset.getColorRes()) == color) {
                return preset;
            }
        }
        // Returned when no preset matches, for example a custom color outside the palette, so
        // callers must handle null.
        return null;
    }

}
