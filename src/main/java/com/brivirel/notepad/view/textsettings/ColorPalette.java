/*
 * Holds one process-wide palette of twenty text colors and turns the color resource ids into int
 * color values only on first use. The single instance keeps the Resources of the Context passed
 * when it was first created. Later calls to getInstance ignore their Context.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.content.res.Resources;

import com.brivirel.notepad.R;

public class ColorPalette {

    private static ColorPalette instance;

    private Resources resources;
    /**
     * The order here is kept in the array that getColors returns.
     */
    private int[] colorIds = new int[] {
            android.R.color.black,
            android.R.color.white,
            R.color.text_grid_color_ffc4c8cb,
            R.color.text_grid_color_ff737780,
            R.color.text_grid_color_ffcefcfa,
            R.color.text_grid_color_ff57dcfb,
            R.color.text_grid_color_ff098dfc,
            R.color.text_grid_color_ff0a31b4,
            R.color.text_grid_color_ff0c134a,
            R.color.text_grid_color_ff883fe3,
            R.color.text_grid_color_ff097c8f,
            R.color.text_grid_color_ff069c08,
            R.color.text_grid_color_ff510d50,
            R.color.text_grid_color_ff6bdd32,
            R.color.text_grid_color_fffbd81c,
            R.color.text_grid_color_ffcfc198,
            R.color.text_grid_color_ffe9bf5d,
            R.color.text_grid_color_fffb2956,
            R.color.text_grid_color_ffd91718,
            R.color.text_grid_color_fffb6317,
    };

    private int[] colors;

    private ColorPalette(Context context) {
        this.resources = context.getResources();
    }

    public int[] getColors() {
        // The colors are resolved on the first call only. Later calls return the same array
        // instance, so a caller that writes into it changes the cached palette.
        if (colors == null) {
            colors = new int[colorIds.length];
            for (int i = 0; i < colorIds.length; i++) {
                this.colors[i] = resources.getColor(colorIds[i]);
            }
        }
        return colors;
    }

    public static ColorPalette getInstance(Context context) {
        // The Context is read only when the instance is first created.
        if (instance == null) {
            instance = new ColorPalette(context);
        }
        return instance;
    }

}
