/*
 * Builds the anchored popup that holds the color grid. The constructor inflates the layout, fills
 * the grid from the shared palette and sends grid picks to the panel's pickListener. The size
 * comes from dimension resources, and the popup is placed above its anchor. Each show schedules
 * ColorPopupLayoutTask for the next pre-draw pass, which adjusts the top margin once the real
 * screen positions exist.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.AnchoredPopup;
import com.brivirel.notepad.view.paint.PopupPlacement;

/**
 * Popup with color grid (used in Text Settings)
 */
class ColorPickPopup extends AnchoredPopup {

    final TextSettingsColorPanel panel;
    private ColorPaletteGrid paletteGrid;

    public ColorPickPopup(TextSettingsColorPanel panel, View anchor) {
        super(anchor);

        this.panel = panel;
        // The panel must be assigned before setupContent runs, because setupContent reads
        // panel.pickListener.
        setupContent();
    }

    @Override
    public void show() {
        super.show();
        // Screen rects are only meaningful after layout, so this work waits for the pre-draw pass.
        ViewUtils.runOnPreDraw(contentView, new ColorPopupLayoutTask(this));
    }

    private void setupContent() {
        View view = View.inflate(getContext(), R.layout.color_grid_pick_layout, null);

        // popup properties
        setPlacement(PopupPlacement.TOP);
        setFocusable(false);

        // color grid
        paletteGrid = (ColorPaletteGrid) view.findViewById(R.id.color_palette);

        int[] colors = ColorPalette.getInstance(getContext()).getColors();
        paletteGrid.setColors(colors);
        paletteGrid.setOnColorPickListener(panel.pickListener);

        setContentView(view);

        Resources res = getContext().getResources();
        int px = (int) res.getDimension(R.dimen.color_pick_grid_popup_width);
        setWidth(px);

        px = (int) res.getDimension(R.dimen.color_pick_grid_popup_height);
        setHeight(px);

        // font for header
        TextView title = (TextView) findContentViewById(R.id.color_pick_title);
        title.setTypeface(RobotoTypefaces.getInstance().roboto);
    }

    /**
     * Sets current color in the picker.
     *
     * @param color Current color
     */
    public void setCurrentColor(int color) {
        paletteGrid.setCurrentColor(color);
    }

}
