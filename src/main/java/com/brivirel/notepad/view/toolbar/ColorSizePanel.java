/*
 * Builds the tool settings panel. It has a horizontally scrolling strip of pen, marker or eraser
 * presets. Drawing tools also get a row of nine size buttons, and the eraser gets a clear button
 * instead. init inflates the layout, builds all three strips once and starts on the pen, and
 * setToolType then swaps which strip sits in the scroll view. A tapped strip item reaches
 * highlight, which lifts it and reports its tag as a color or, for the eraser, as a size index.
 * Size buttons reach selectItem. The latest color and size index are stored and passed to the
 * ColorSizeChangeListener when one is set. setColorAndSize restores a state by simulating clicks
 * on the matching views.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.ColorPreset;
import com.brivirel.notepad.data.ToolPalettes;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.activity.billing.UpgradeDialogFactory;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.util.ViewUtils;
import com.nineoldandroids.view.ViewHelper;

public class ColorSizePanel extends FrameLayout {

    /**
     * Static, so every panel shares the value last read in init(). It is the translationY of items
     * that are not highlighted, while highlight() passes 0 for the chosen one.
     */
    private static float unselectedShift;
    /**
     * Attached to the clear button in init; its clicks end in requestCustomColor.
     */
    protected View.OnClickListener clearClickListener = new CloseClickListener(this);
    /**
     * One instance is shared by all nine size buttons, and each click calls selectItem with the
     * tapped button.
     */
    private View.OnClickListener sizeClickListener = new ToolClickListener(this);
    protected Button clearButton;
    protected ColorSizeChangeListener listener;
    HorizontalScrollView colorsToolBar;
    protected View eraserView;
    protected View markerView;
    protected View penView;
    protected SizeIndicator sizeIndicator;
    public ToolType toolType;
    /**
     * Strip item currently lifted to translationY 0; null until the first highlight, so the first
     * call has nothing to drop back.
     */
    private View highlightedView;
    /**
     * Holds the size button last passed to selectItem, so that its selected state can be cleared
     * on the next pick.
     */
    private View selectedColorView;
    private View sizePanel;
    private int currentColor;
    private int currentSizeIndex;

    public ColorSizePanel(Context context) {
        super(context);

        init();
    }

    /**
     * The strip is rebuilt only when the type actually changes. The call from init sees a null
     * field, so it always builds the first strip.
     */
    public void setToolType(ToolType toolType) {
        boolean reloadViews = toolType != this.toolType;
        this.toolType = toolType;
        if (reloadViews) {
            refreshTools();
        }
    }

    protected void refreshTools() {
        // A HorizontalScrollView accepts only one direct child, so the old strip must be removed
        // before another is added. A type not listed in the switch leaves the bar empty, and the
        // size panel and clear button keep their previous visibility.
        colorsToolBar.removeAllViews();
        switch (this.toolType) {
            case PEN:
            case PENCIL:
                colorsToolBar.addView(this.penView);
                this.sizePanel.setVisibility(VISIBLE);
                this.clearButton.setVisibility(GONE);
                break;
            case MARKER:
                colorsToolBar.addView(this.markerView);
                this.sizePanel.setVisibility(VISIBLE);
                this.clearButton.setVisibility(GONE);
                break;
            case ERASER:
                colorsToolBar.addView(this.eraserView);
                this.sizePanel.setVisibility(GONE);
                this.clearButton.setVisibility(VISIBLE);
                break;
        }
    }

    protected void init() {
        // Read first because createToolPanel applies this shift to every item it builds; reading
        // it later would leave the items unshifted.
        unselectedShift = getResources()
                .getDimension(R.dimen.drawing_tool_not_selected_shift);

        // Attaches the layout to this panel so the findViewById calls below can find its views;
        // the overridable id getters let a subclass supply its own layout and ids.
        inflate(getContext(), getLayoutResId(), this);
        colorsToolBar = (HorizontalScrollView) findViewById(getContentPanelResId());
        sizePanel = findViewById(getSizePanelResId());
        clearButton = (Button) findViewById(getClearScreenButtonResId());
        clearButton.setOnClickListener(clearClickListener);
        clearButton.setTypeface(RobotoTypefaces.getInstance().roboto);
        createSizeButtons();
        createPenView();
        createMarkerView();
        createEraserView();
        // Searched under the size panel only, after the size buttons have been created.
        sizeIndicator = (SizeIndicator) sizePanel
                .findViewById(getSizeIndicatorResId());

        // Must come last because refreshTools needs colorsToolBar, sizePanel and clearButton to be
        // set already.
        setToolType(ToolType.PEN);
    }

    protected int getSizeIndicatorResId() {
        return R.id.size_indicator;
    }

    protected int getClearScreenButtonResId() {
        return R.id.btn_clear_screen;
    }

    protected int getSizePanelResId() {
        return R.id.size_panel_full;
    }

    protected int getLayoutResId() {
        return R.layout.color_size_pick_panel;
    }

    protected int getContentPanelResId() {
        return R.id.color_panel;
    }

    /**
     * Fills the inner size row with nine equal-width buttons labeled 1 to 9. Each button's id and
     * tag are its zero-based index, so the button labeled 3 has id 2 and tag 2; selectItem and
     * findTaggedChild rely on this. If the layout has no inner row, nothing is created.
     */
    private void createSizeButtons() {
        LinearLayout sizePanel = (LinearLayout) this.sizePanel
                .findViewById(R.id.size_panel);

        if (sizePanel != null) {
            sizePanel.removeAllViews();
            for (int i = 1; i <= 9; i++) {
                Button view = new Button(getContext());
                // Width 0 with weight 1 splits the row evenly among the buttons.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                view.setId(i - 1);
                view.setTag(Integer.valueOf(i - 1));
                view.setText(i + "");
                view.setTextColor(Color.WHITE);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.paint_size_button_text_size));
                view.setBackgroundResource(R.drawable.selector_paint_size_background);
                view.setPadding(0, 0, 0, 0);
                view.setOnClickListener(sizeClickListener);

                view.setTypeface(RobotoTypefaces.getInstance().roboto);
                sizePanel.addView(view, lp);
            }
        }
    }

    private void createEraserView() {
        eraserView = createToolPanel(ToolType.ERASER);
    }

    /**
     * The tag must be an Integer size index, or the cast fails. The selected state moves from the
     * previous button to this one before the size is applied.
     */
    protected void selectItem(View view) {
        int sizeIdx = (Integer) view.getTag();

        if (this.selectedColorView != null) {
            this.selectedColorView.setSelected(false);
        }

        view.setSelected(true);

        this.selectedColorView = view;
        applySize(sizeIdx);
    }

    private void createMarkerView() {
        markerView = createToolPanel(ToolType.MARKER);
    }

    private void createPenView() {
        penView = createToolPanel(ToolType.PEN);
    }

    /**
     * Builds one strip with one FrameLayout per preset, with ids 0 to n-1 so findTaggedChild can
     * walk them. Each item starts pushed down by unselectedShift, and highlight later moves the
     * chosen item to 0.
     */
    private View createToolPanel(ToolType toolType) {
        int pen_icon_top_margin = getResources().getDimensionPixelSize(R.dimen.unlock_pen_icon_top_margin);
        int pen_size = getResources().getDimensionPixelSize(R.dimen.unlock_pen_icon_size);

        ViewGroup colorsLayout = createContainer();
        ColorPreset[] colors = getToolItems(toolType);

        for (int i = 0; i < colors.length; i++) {
            FrameLayout view = new FrameLayout(getContext());

            ImageView imageView = new ImageView(getContext());
            view.setId(i);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(colors[i].getDrawableRes());
            ViewHelper.setTranslationY(view, unselectedShift);

            // The preset's visibility flag goes to ToolItemClickListener, which decides on each
            // click whether to highlight the item or open the upgrade dialog.
            view.setOnClickListener(createItemClickListener(colors[i].isVisible()));
            // Eraser items are tagged with their index, which is later used as a size index. Color
            // items are tagged with the resolved color value, which highlight reports and
            // findTaggedChild matches.
            if (toolType == ToolType.ERASER) {
                view.setTag(Integer.valueOf(i));
            } else {

                int color = colors[i].getColorRes();
                view.setTag(Integer.valueOf(getResources().getColor(color)));
            }

            view.addView(imageView);

            // Presets whose flag is false get a lock overlay, but only when the build does not
            // show ads. The overlay spans the item's width, is pen_size tall and is offset by the
            // top margin.
            if (!colors[i].isVisible() && !BuildConfig.showAds) {
                ImageView lockImage = new ImageView(getContext());
                lockImage.setImageResource(R.drawable.pen_locked_icon);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, pen_size);
                params.topMargin = pen_icon_top_margin;
                view.addView(lockImage, params);
            }

            colorsLayout.addView(view);
        }
        return colorsLayout;
    }

    /**
     * Only free builds without ads get the extended pen and marker palettes. Erasers use the same
     * list in both cases, and any type other than marker or eraser, such as pencil, uses a pen
     * list.
     */
    private ColorPreset[] getToolItems(ToolType toolType) {
        ColorPreset[] colors;
        if (BuildConfig.isFree && !BuildConfig.showAds) {
            switch (toolType) {
                case MARKER:
                    colors = ToolPalettes.MARKERS_EXTENDED;
                    break;
                case ERASER:
                    colors = ToolPalettes.ERASERS;
                    break;
                default:
                    colors = ToolPalettes.PENS_EXTENDED;
                    break;

            }

        } else {
            switch (toolType) {
                case MARKER:
                    colors = ToolPalettes.MARKERS;
                    break;
                case ERASER:
                    colors = ToolPalettes.ERASERS;
                    break;
                default:
                    colors = ToolPalettes.PENS;
                    break;

            }
        }
        return colors;
    }

    private ViewGroup createContainer() {
        LinearLayout container = new LinearLayout(getContext());
        // A new LinearLayout is horizontal by default, so items line up in a row; the 7 dp is
        // bottom padding only.
        container.setPadding(0, 0, 0, ViewUtils.dpToPx(getContext(), 7));

        container.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    private View.OnClickListener createItemClickListener(boolean locked) {
        return new ToolItemClickListener(this, locked);

    }


    /**
     * Shows the upgrade dialog with a runnable that hides the header bar popups when the context
     * is ActivityPaint. Any exception while building or showing the dialog is logged as a warning
     * and not rethrown.
     */
    final void showColorPicker() {
        try {
            Context context = getContext();
            UpgradeDialogFactory.getInstance().buildDialog(context, true, new ShowColorPickerRunnable(this, context)).show();
        } catch (Exception e) {
            Logger.warn(ViewUtils.class, Log.getStackTraceString(e));

        }
    }

    public void setOnColorSizeChangeListener(ColorSizeChangeListener listener) {
        this.listener = listener;
    }

    protected void scrollToView(View view) {
        // Posting defers the scroll until queued UI work has run, when widths are more likely to
        // be known.
        post(new ScrollToViewRunnable(this, view));
    }

    protected void scrollToViewDelayed(View view, int delay) {
        // After the delay, SelectViewRunnable calls scrollToView, which posts once more;
        // ScrollToViewRunnable uses this to retry every 10 ms until the strip has a width.
        postDelayed(new SelectViewRunnable(this, view), delay);
    }

    /**
     * Drops the previous item back to unselectedShift and lifts this one to 0. Listeners are
     * notified only when the item changes, so tapping the same item again fires no callbacks.
     */
    protected void highlight(View view) {
        if (this.highlightedView != null) {
            ViewHelper.setTranslationY(this.highlightedView, unselectedShift);
        }

        ViewHelper.setTranslationY(view, 0);

        if (this.highlightedView != view) {
            notifyItemSelected(view);
        }

        this.highlightedView = view;
    }

    private void notifyItemSelected(View view) {
        // The tag means a color for pen, pencil and marker strips, and a size index for the eraser
        // strip.
        switch (this.toolType) {
            case PEN:
            case PENCIL:
            case MARKER:
                applyColor((Integer) view.getTag());
                break;
            case ERASER:
                applySize((Integer) view.getTag());
                break;
        }
    }

    /**
     * Updates the indicator, then stores the value, then notifies; applySize follows the same
     * order.
     */
    protected void applyColor(int color) {
        sizeIndicator.setColor(color);

        this.currentColor = color;

        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    public void applySize(int size) {
        sizeIndicator.setIndicatorSize(size);

        this.currentSizeIndex = size;

        if (listener != null) {
            listener.onSizeChanged(size);
        }
    }

    public void requestCustomColor() {
        if (listener != null) {
            listener.onCustomColorRequested();
        }
    }

    /**
     * Stores both values, then replays two clicks: first the strip item whose tag equals color,
     * then the item with tag size. The indicator gets the panel's current type, while both lookups
     * use the argument. Both clicks may call applyColor or applySize again through the listeners.
     */
    public void setColorAndSize(int color, int size, ToolType toolType) {
        this.currentColor = color;
        this.currentSizeIndex = size;
        this.sizeIndicator.setToolType(this.toolType);
        findScrolledItemView(color, toolType).performClick();
        selectItemByIndex(size, toolType);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public int getCurrentSizeIndex() {
        return currentSizeIndex;
    }

    protected void selectItemByIndex(int index, ToolType toolType) {
        View view = findItemView(index, toolType);
        view.performClick();
    }

    /**
     * Checks only ids 0 to 8, which covers the nine size buttons and the first nine eraser items.
     */
    private View findItemView(int index, ToolType toolType) {
        View toolPanel = getToolPanel(toolType);
        return findTaggedChild(index, 9, toolPanel);
    }

    /**
     * The eraser keeps its sizes in its own strip, while every other type uses the size button
     * row.
     */
    private View getToolPanel(ToolType toolType) {
        if (toolType == ToolType.ERASER) {
            return eraserView;
        }
        return sizePanel;
    }

    /**
     * Asks the scroll view to bring the strip's screen rectangle into view, then matches the value
     * against the item tags, which are colors for pen and marker strips and indices for the eraser
     * strip.
     */
    private View findScrolledItemView(int index, ToolType toolType) {
        View colorPanel = getToolView(toolType);
        int childCount = getToolItems(toolType).length;
        Rect drawingRect = new Rect();
        colorPanel.getDrawingRect(drawingRect);
        colorsToolBar.requestRectangleOnScreen(ViewUtils.getScreenRect(colorPanel));

        return findTaggedChild(index, childCount, colorPanel);
    }

    /**
     * Looks up ids 0 to childCount-1 and returns the first child whose tag equals tag; boxed
     * Integers compare by value. If nothing matches, it falls back to the item with id 0, so an
     * unknown color selects the first preset.
     */
    private View findTaggedChild(Object tag, int childCount, View parentView) {

        for (int i = 0; i < childCount; i++) {
            View childAt = parentView.findViewById(i);
            if (childAt != null && childAt.getTag().equals(tag)) {
                return childAt;
            }
        }

        return parentView.findViewById(0);
    }

    private View getToolView(ToolType toolType) {
        View colorView;
        // Pencil falls to the default case and shares the pen strip.
        switch (toolType) {
            case MARKER:
                colorView = markerView;
                break;
            case ERASER:
                colorView = eraserView;
                break;
            default:
                colorView = penView;
        }

        return colorView;
    }

    public ToolType getToolType() {
        return toolType;
    }
}
