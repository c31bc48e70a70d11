/*
 * ImageView that draws a rounded rectangle filled with the colour given to setColor, with a border
 * shown only while the view is selected. initDrawables builds two GradientDrawables with identical
 * corners, sets them inside a StateListDrawable as the image, loads border defaults from resources
 * and then lets XML attributes override them. Each border setter stores its value and re-strokes
 * the selected drawable. onMeasure keeps the view square.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.util.ViewUtils;

public class GradientImageView extends ImageView {
    private GradientDrawable normalDrawable;
    private GradientDrawable selectedDrawable;

    private int selectedBorderWidth;
    private int selectedBorderColor;

    public GradientImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(attrs);
    }

    public GradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(attrs);
    }

    public GradientImageView(Context context) {
        super(context);
        initDrawables(null);
    }

    /**
     * Runs last in initDrawables, after the resource defaults are loaded and selectedDrawable
     * exists, because the setters it calls re-stroke selectedDrawable.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GradientImageView);

            // The defaults are the resource values loaded in initDrawables.
            final int selectedBorderColor = a.getInt(R.styleable.GradientImageView_selectedBorderColor, this.selectedBorderColor);
            final int selectedBorderWidth = a.getDimensionPixelSize(R.styleable.GradientImageView_selectedBorderWidth, this.selectedBorderWidth);

            setSelectedBorderColor(selectedBorderColor);
            setSelectedBorderWidth(selectedBorderWidth);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller of the two spec sizes for both sides and keeps each original mode; for
        // example, specs of 300 and 200 give a 200 by 200 view.
        final int fixedSize = Math.min(widthSize, heightSize);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.getMode(heightMeasureSpec))
        );
    }

    private void initDrawables (AttributeSet attrs) {
        Resources resources = getResources();
        float radius = resources.getDimension(R.dimen.color_grid_corner_radius);

        // Eight values, because setCornerRadii takes an x and a y radius for each of the four
        // corners.
        float[] cornerRadius = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

        selectedBorderWidth = (int) resources.getDimension(R.dimen.color_grid_selected_stroke_width);
        selectedBorderColor = resources.getColor(R.color.color_grid_border_color);

        normalDrawable = new GradientDrawable();
        normalDrawable.mutate();

        selectedDrawable = new GradientDrawable();
        selectedDrawable.mutate();

        normalDrawable.setCornerRadii(cornerRadius);
        selectedDrawable.setCornerRadii(cornerRadius);
        selectedDrawable.setStroke(selectedBorderWidth, selectedBorderColor);

        // setColor fills both drawables, so the fill stays the same whether or not the view is
        // selected.
        setColor(Color.DKGRAY);
        normalDrawable.setColor(Color.DKGRAY);

        StateListDrawable imageDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the selected entry must come
        // before the empty set, which matches every state.
        imageDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        imageDrawable.addState(new int[]{}, normalDrawable);
        setImageDrawable(imageDrawable);

        applyAttributes(attrs);
    }

    public void setSelectedBorderColor(int selectedBorderColor) {
        this.selectedBorderColor = selectedBorderColor;
        updateBorder();
    }

    /**
     * Converts dp to pixels with ViewUtils.dpToPx, then applies the result as a pixel width.
     */
    public void setSelectedBorderWidthDp(int selectedBorderWidthDp) {
        setSelectedBorderWidth(ViewUtils.dpToPx(getContext(), selectedBorderWidthDp));
    }

    public void setSelectedBorderWidth(int selectedBorderWidth) {
        this.selectedBorderWidth = selectedBorderWidth;
        updateBorder();
    }

    /**
     * The stroke is only on selectedDrawable, so the normal state never shows a border.
     */
    private void updateBorder() {
        selectedDrawable.setStroke(selectedBorderWidth, selectedBorderColor);
    }

    public void setColor(int color) {
        normalDrawable.setColor(color);
        selectedDrawable.setColor(color);
    }
}
