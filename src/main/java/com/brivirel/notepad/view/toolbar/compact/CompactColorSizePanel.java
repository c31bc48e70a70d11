/*
 * Compact color and size panel with its own pen, marker and eraser buttons and a size seek bar. A
 * button tap goes through PanelToolClickListener, which saves the previous type in
 * pendingToolType. When the type changes, it calls applyToolType to re-apply the seek bar's size
 * and notify ToolTypeListeners. The clear button is rewired to PanelApplyClickListener. Color
 * changes, applied types and restores all end in updateToolButtons, which redraws the selected
 * button and the glow views.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.view.toolbar.ColorSizePanel;
import com.brivirel.notepad.view.toolbar.ToolDrawableFactory;

import java.util.ArrayList;
import java.util.List;

public class CompactColorSizePanel extends ColorSizePanel {

    private ToolDrawableFactory drawableFactory;

    /**
     * Tool type before the latest tool button tap. It stays null until such a tap, and
     * restorePendingToolType restores it.
     */
    ToolType pendingToolType;

    private SeekBar sizeSeekBar;

    private ImageView penButton;
    private ImageView penGlowView;

    private ImageView markerButton;
    private ImageView markerGlowView;

    private ImageView eraserButton;

    /**
     * Listeners told of each applied tool type; addToolTypeListener keeps the entries unique.
     */
    private List<ToolTypeListener> toolTypeListeners = new ArrayList<ToolTypeListener>();

    /**
     * These initializers run after the superclass constructor and before setupCompactViews, so
     * both listeners exist when that method attaches them.
     */
    private OnClickListener toolButtonListener = new PanelToolClickListener(this);

    private SeekBar.OnSeekBarChangeListener sizeChangeListener = new PanelSizeChangeListener(this);

    public CompactColorSizePanel(Context context) {
        super(context);
        setupCompactViews();
    }

    private void setupCompactViews() {
        setupApplyButton();
        drawableFactory = new ToolDrawableFactory();
        sizeSeekBar = (SeekBar) findViewById(R.id.size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);

        penButton = (ImageView) findViewById(R.id.tool_pen);
        penGlowView = (ImageView) findViewById(R.id.tool_pen_glow);
        markerButton = (ImageView) findViewById(R.id.tool_marker);
        markerGlowView = (ImageView) findViewById(R.id.tool_marker_glow);
        eraserButton = (ImageView) findViewById(R.id.tool_eraser);

        penButton.setOnClickListener(toolButtonListener);
        markerButton.setOnClickListener(toolButtonListener);
        eraserButton.setOnClickListener(toolButtonListener);

        sizeIndicator.setBackgroundColor(Color.TRANSPARENT);

        TextView size = (TextView) findViewById(R.id.size_text);
        size.setTypeface(RobotoTypefaces.getInstance().roboto);
    }

    public void setupApplyButton() {
        // Overwrites the inherited clearClickListener field as well as the button's listener, so
        // both refer to the apply listener.
        clearClickListener = new PanelApplyClickListener(this);

        clearButton.setOnClickListener(null);
        clearButton.setOnClickListener(clearClickListener);
    }

    @Override
    public void setColorAndSize(final int color, final int size, ToolType type) {
        super.setColorAndSize(color, size, type);
        updateToolButtons();
    }

    final void updateToolButtons() {
        penButton.setSelected(false);
        markerButton.setSelected(false);
        eraserButton.setSelected(false);

        // A null type is written back as PEN, so the field is non-null once this method has run.
        if (toolType == null) {
            toolType = ToolType.PEN;
        }

        Drawable toolDrawable;
        switch (toolType) {
            case PEN:
                penButton.setSelected(true);
                toolDrawable = drawableFactory.getPenDrawable(getCurrentColor());
                penButton.setImageDrawable(toolDrawable);

                break;

            case MARKER:
                markerButton.setSelected(true);
                toolDrawable = drawableFactory.getMarkerDrawable(getCurrentColor());
                markerButton.setImageDrawable(toolDrawable);

                break;

            // The eraser icon keeps its drawable; only the pen and marker icons are redrawn in the
            // current color.
            case ERASER:
                eraserButton.setSelected(true);
                break;

            default:
                //do nothing
                break;

        }

        // Glow visibility is recomputed for both pen and marker whatever the active type, from
        // each button and the current color.
        final int penVisibility =
                drawableFactory.getItemVisibility(penButton, ToolType.PEN, getCurrentColor());
        penGlowView.setVisibility(penVisibility);

        final int markerVisibility = drawableFactory.getItemVisibility(markerButton, ToolType.MARKER, getCurrentColor());
        markerGlowView.setVisibility(markerVisibility);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.color_size_pick_panel_compact;
    }

    @Override
    protected void applyColor(int color) {
        super.applyColor(color);
        updateToolButtons();
    }

    protected void applyToolType() {
        // The seek bar's current position is passed on as the size index for the new type.
        int progress = sizeSeekBar.getProgress();
        selectItemByIndex(progress, toolType);
        updateToolButtons();
        for (ToolTypeListener listener : toolTypeListeners) {
            listener.onToolTypeSelected(toolType);
        }
    }

    public void restorePendingToolType() {
        // With no tool tap yet pendingToolType is null, so updateToolButtons falls back to PEN and
        // listeners receive PEN.
        toolType = pendingToolType;
        applyToolType();
        refreshTools();
    }

    @Override
    protected void selectItemByIndex(int selected, ToolType toolType) {
        // Only the eraser goes through the base selection; the other types just move the seek bar.
        if (toolType == ToolType.ERASER) {
            super.selectItemByIndex(selected, toolType);
        }

        // Detaching the listener keeps setProgress from reporting, and the direct call then fires
        // it exactly once, even when the progress value does not change.
        sizeSeekBar.setOnSeekBarChangeListener(null);
        sizeSeekBar.setProgress(selected);
        sizeChangeListener.onProgressChanged(sizeSeekBar, selected, false);
        sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);
    }

    public void addToolTypeListener(final ToolTypeListener listener) {
        // Duplicates are ignored, so a listener added twice is still notified once per selection.
        if (!toolTypeListeners.contains(listener)) {
            toolTypeListeners.add(listener);
        }
    }

    public void removeToolTypeListener(final ToolTypeListener listener) {
        // Removing a listener that is not registered leaves the list unchanged.
        toolTypeListeners.remove(listener);
    }
}
