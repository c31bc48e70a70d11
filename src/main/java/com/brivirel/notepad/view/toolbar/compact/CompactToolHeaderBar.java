/*
 * Tool header variant that folds pen, marker and eraser into one drop-down icon (toolIconView)
 * with a glow view behind it. Setup hides the separate tool buttons and the left panel, anchors
 * the tool popup at the icon and swaps in drop-down icons. The pen and marker view getters both
 * return the icon, so base-class code for either tool acts on it. While the color popup is shown,
 * a CompactToolTypeListener is registered with it, so picking a tool there updates the header's
 * type, popup and icon. Hiding popups unregisters it.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.view.toolbar.ColorSizePopup;
import com.brivirel.notepad.view.toolbar.ToolHeaderBar;
import com.brivirel.notepad.view.toolbar.ToolHeaderListener;

public class CompactToolHeaderBar extends ToolHeaderBar {
    /**
     * Set only by createToolPopup; hidePopups and showToolPopup rely on it.
     */
    private CompactColorPicker colorPicker;

    @Override
    protected ColorSizePopup createToolPopup(final View anchorView) {
        // The picker is kept as well as returned, so the type listener can be added and removed
        // later.
        colorPicker = new CompactColorPicker(anchorView);

        return colorPicker;
    }

    /**
     * Field initializers run after the superclass constructor returns, so these are null in any
     * override it calls. setupCompactLayout runs later and sees them set.
     */
    private ToolTypeListener toolTypeListener =
            new CompactToolTypeListener(this);

    private OnClickListener toolButtonListener =
            new CompactPenClickListener(this);

    ImageView toolIconView;
    private ImageView backgroundView;

    public CompactToolHeaderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupCompactLayout();
    }

    public CompactToolHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCompactLayout();
    }

    public CompactToolHeaderBar(Context context) {
        super(context);
        setupCompactLayout();
    }

    /**
     * Needs findViews to have filled toolIconView and needs the inherited views and toolPopup to
     * be set; each constructor calls it right after super.
     */
    private void setupCompactLayout() {
        View pages = getLeftPanel();
        pages.setVisibility(GONE);

        View penContainer = findViewById(R.id.tool_pen_layout);
        View markerContainer = findViewById(R.id.tool_marker_layout);
        View compactLayout = findViewById(R.id.tool_layout_compact);
        View stub1 = findViewById(R.id.stub1);
        View stub2 = findViewById(R.id.stub2);
        View stub3 = findViewById(R.id.stub3);

        penContainer.setVisibility(GONE);
        markerContainer.setVisibility(GONE);
        eraserView.setVisibility(GONE);
        stub1.setVisibility(GONE);
        stub2.setVisibility(GONE);
        stub3.setVisibility(GONE);

        compactLayout.setVisibility(VISIBLE);
        toolIconView.setOnClickListener(toolButtonListener);

        // The popup is re-anchored to the shared icon, which takes the place of the hidden pen and
        // marker buttons.
        toolPopup.setAnchorView(toolIconView);

        toolDrawables.setMarkerIcons(
                R.drawable.marker_drop_down,
                R.drawable.marker_drop_down_over,
                R.drawable.marker_drop_down_disabled);
        toolDrawables.setPenIcons(
                R.drawable.pen_drop_down,
                R.drawable.pen_drop_down_over,
                R.drawable.pen_drop_down_disabled);
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        backgroundView = (ImageView) findViewById(R.id.tool_bg_compact);
        toolIconView = (ImageView) findViewById(R.id.tool_compact);
    }

    @Override
    public void hidePopups() {
        super.hidePopups();
        colorPicker.removeToolTypeListener(toolTypeListener);
    }

    @Override
    protected void showToolPopup(View view) {
        // Registered before the popup opens, so tool picks inside it reach the header; hidePopups
        // removes it again.
        colorPicker.addToolTypeListener(toolTypeListener);
        super.showToolPopup(view);
    }

    protected void updateToolIcon() {
        switch (toolBarData.getToolType()) {
            // Pen and marker change only the glow image behind the icon; the eraser changes the
            // icon itself.
            case PEN:
                backgroundView.setImageResource(R.drawable.pen_drop_down_glow);
                break;

            case MARKER:
                backgroundView.setImageResource(R.drawable.marker_drop_down_glow);
                break;

            case ERASER:
                toolIconView.setImageResource(R.drawable.selector_tool_eraser_dropdown);
                break;

            default:
                // do nothing
        }
    }

    @Override
    protected ImageView getPenView() {
        return toolIconView;
    }

    @Override
    protected ImageView getPenGlowView() {
        return backgroundView;
    }

    @Override
    protected ImageView getMarkerView() {
        return toolIconView;
    }

    @Override
    protected ImageView getMarkerGlowView() {
        return backgroundView;
    }

    @Override
    public void reloadToolBarData() {
        super.reloadToolBarData();
        // In paint mode a tool click is replayed on the icon. updateToolIcon runs for every mode.
        switch (toolBarData.getLayerMode()) {
            case PAINT:
                performToolClick(toolIconView);
                break;

            default:
                //do nothing
                break;
        }
        updateToolIcon();
    }

    @Override
    protected void closeAllTools() {
        hidePopups();
        // The tool is restored by replaying a click on the selected view before listeners hear of
        // the reset.
        restoreTool();
        for (ToolHeaderListener listener : toolListeners) {
            listener.onToolReset();
        }
    }

    @Override
    public void restoreTool() {
        // Replays a click on selectedView, so the usual click handling sets the tool up again.
        performToolClick(selectedView);
    }

    @Override
    protected void updateGlowViews() {
        // The glow shows only when the current pen or marker counts as selected for the current
        // color; any other type hides it.
        switch (getCurrentToolType()) {
            case PEN: {
                final ImageView itemView = getPenView();
                final boolean selected =
                        toolDrawables.isItemSelected(itemView, ToolType.PEN, getCurrentColor());
                backgroundView.setVisibility(selected ? VISIBLE : GONE);
            }

            break;

            case MARKER: {
                final ImageView itemView = getMarkerView();
                final boolean selected =
                        toolDrawables.isItemSelected(itemView, ToolType.MARKER, getCurrentColor());
                backgroundView.setVisibility(selected ? VISIBLE : GONE);
            }

            break;

            default:
                backgroundView.setVisibility(GONE);
        }
    }

}
