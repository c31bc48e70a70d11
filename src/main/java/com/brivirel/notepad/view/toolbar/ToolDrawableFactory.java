/*
 * Builds state-dependent icons for the pen and marker tool buttons. For each tool, the "over"
 * resource is decoded once into a SizeBitmapHelper, which yields a bitmap for a given color. Each
 * getter combines that bitmap with the normal and disabled resources in a StateListDrawable.
 * isItemSelected decides whether a tool view counts as selected for a dark preset, and
 * getItemVisibility maps that result to VISIBLE or GONE.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.data.ColorPreset;
import com.brivirel.notepad.data.ToolPalettes;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.view.utils.SizeBitmapHelper;

public class ToolDrawableFactory {

    private Resources resources;


    private int penNormalRes;
    private int penDisabledRes;
    private int penOverRes;
    private int markerNormalRes;
    private int markerDisabledRes;
    private int markerOverRes;

    private SizeBitmapHelper markerIcons;
    private SizeBitmapHelper penIcons;

    /**
     * Reads resources from the NotepadApplication instance, which must already exist; the default
     * pen and marker sets are decoded immediately.
     */
    public ToolDrawableFactory() {
        resources = NotepadApplication.getInstance().getResources();
        setPenIcons(R.drawable.tool_pen, R.drawable.tool_pen_over, R.drawable.tool_pen_disabled);
        setMarkerIcons(R.drawable.tool_marker, R.drawable.tool_marker_over, R.drawable.tool_marker_disabled);
    }

    /**
     * Only the over bitmap is decoded here, while the normal and disabled resources are resolved
     * again on every drawable request. Calling this again replaces the pen helper.
     */
    public void setPenIcons(int normalRes, int overRes, int disabledRes) {
        this.penNormalRes = normalRes;
        this.penDisabledRes = disabledRes;
        penOverRes = overRes;

        BitmapFactory.Options opts = new BitmapFactory.Options();

        Bitmap penOverBitmap = BitmapFactory.decodeResource(resources, penOverRes, opts);
        penIcons = new SizeBitmapHelper(penOverBitmap);
    }

    public void setMarkerIcons(int normalRes, int markerOverRes, int disabledRes) {
        this.markerNormalRes = normalRes;
        this.markerDisabledRes = disabledRes;
        this.markerOverRes = markerOverRes;

        BitmapFactory.Options opts = new BitmapFactory.Options();

        Bitmap markerOverBitmap = BitmapFactory.decodeResource(resources, markerOverRes, opts);
        markerIcons = new SizeBitmapHelper(markerOverBitmap);
    }

    /**
     * Every call builds a new StateListDrawable from freshly loaded drawables.
     */
    public Drawable getPenDrawable(int color) {
        Bitmap bitmap = penIcons.getBitmap(color);
        return buildStateDrawable(new BitmapDrawable(resources, bitmap), resources.getDrawable(this.penNormalRes), resources.getDrawable(this.penDisabledRes));
    }

    public Drawable getMarkerDrawable(int color) {
        Bitmap bitmap = markerIcons.getBitmap(color);
        return buildStateDrawable(new BitmapDrawable(resources, bitmap), resources.getDrawable(this.markerNormalRes), resources.getDrawable(this.markerDisabledRes));
    }

    /**
     * A StateListDrawable uses the first state set that matches, so order matters. Selected and
     * enabled show the colored bitmap, enabled alone shows the second argument (the normal
     * resource), and the empty set catches the rest with the third (the disabled resource).
     */
    private Drawable buildStateDrawable(Drawable selected, Drawable active, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, selected);
        drawable.addState(new int[]{android.R.attr.state_enabled}, active);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * True only when the color matches a preset for this tool that is marked dark and the view is
     * both selected and enabled; a color with no preset gives false.
     */
    public boolean isItemSelected(View view, ToolType toolType, int color) {
        ColorPreset preset = ToolPalettes.findPreset(NotepadApplication.getInstance(),toolType, color);
        boolean isDark = preset != null && preset.isDark();
        boolean selected = view.isSelected() && view.isEnabled();
        return isDark && selected;
    }

    public int getItemVisibility(View view, ToolType toolType, int color) {
        if(isItemSelected(view, toolType, color)) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }
}
