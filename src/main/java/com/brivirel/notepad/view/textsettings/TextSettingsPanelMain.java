/*
 * Hosts the five text setting panels from one inflated layout and fans operations out to them. A
 * listener added here is registered with every sub-panel, so it receives each size, colour, font
 * and alignment update. Applying a TextItem or TextAttributes pushes values into each panel, and
 * each panel then notifies those same listeners. One shared filter decides whether the font and
 * colour popups may open, and any layout pass or hide closes them.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.TextAttributes;
import com.brivirel.notepad.data.entity.TextItem;

import java.util.ArrayList;
import java.util.List;

public class TextSettingsPanelMain extends FrameLayout {

    private List<TextSettingsListener> listeners = new ArrayList<TextSettingsListener>();
    
    TextSettingsColorPanel colorPanel;
    TextSettingsFontPanel fontPanel;
    private TextSettingsSizePanel sizePanel;
    private TextSettingsAlignmentHPanel alignmentHPanel;
    private TextSettingsAlignmentVPanel alignmentVPanel;

    /**
     * One filter instance is shared by both popup panels and is handed this panel at construction.
     */
    private ViewFilter popShowDelegate = new PanelVisibilityFilter(this);
    
    public TextSettingsPanelMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel();
    }

    public TextSettingsPanelMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }

    public TextSettingsPanelMain(Context context) {
        super(context);
        initPanel();
    }

    private void initPanel() {
        inflate(getContext(), R.layout.panel_text_settings, this);
        colorPanel = (TextSettingsColorPanel) findViewById(R.id.panel_color);
        fontPanel = (TextSettingsFontPanel) findViewById(R.id.panel_font);
        sizePanel = (TextSettingsSizePanel) findViewById(R.id.panel_size);
        alignmentHPanel = (TextSettingsAlignmentHPanel) findViewById(R.id.panel_alignment_h);
        alignmentVPanel = (TextSettingsAlignmentVPanel) findViewById(R.id.panel_alignment_v);
        
        fontPanel.setOnPopShowDelegate(popShowDelegate);
        colorPanel.setOnPopShowDelegate(popShowDelegate);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after every layout pass, not only on size changes, so an open popup is closed
        // whenever this panel is laid out again.
        if (fontPanel.isPopupShown())
            fontPanel.hidePopup();
        if (colorPanel.isPopupShown())
            colorPanel.hidePopup();
    }

    public void addListener(TextSettingsListener listener) {
        // The contains check keeps a listener from reaching each sub-panel twice, since the
        // sub-panels do not check on their own. For these calls to compile, the listener type must
        // implement every sub-panel listener type.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            colorPanel.addListener(listener);
            fontPanel.addListener(listener);
            sizePanel.addListener(listener);
            alignmentHPanel.addListener(listener);
            alignmentVPanel.addListener(listener);
        }
    }
    
    public void removeListener(TextSettingsListener listener){
        // Removal is sent to every panel even for a listener that was never added;
        // ArrayList.remove then just returns false.
        listeners.remove(listener);
        colorPanel.removeListener(listener);
        fontPanel.removeListener(listener);
        sizePanel.removeListener(listener);
        alignmentHPanel.removeListener(listener);
        alignmentVPanel.removeListener(listener);
    }

    /**
     * A null item is ignored. Each setter notifies its own listeners, so one call produces five
     * callbacks, in the order size, colour, font, horizontal, vertical.
     */
    public void applyTextItem(TextItem item) {
        if (item != null) {
            TextAttributes attrs = item.getAttributes();
            sizePanel.setTextSize(attrs.getTextSize());
            colorPanel.setTextColor(attrs.getColor());
            fontPanel.setFontItem(attrs.getFont());
            // The line-spacing value selects the horizontal option. Any value other than the three
            // horizontal gravities highlights the left option.
            alignmentHPanel.setAlignment(attrs.getLineSpacing());
            alignmentVPanel.setAlignment(attrs.getGravity());
        }

    }

    /**
     * Same sequence as applyTextItem, but starting from the attributes directly. Null is ignored.
     */
    public void applyTextAttributes(TextAttributes attrs) {
        if (attrs != null) {
            sizePanel.setTextSize(attrs.getTextSize());
            colorPanel.setTextColor(attrs.getColor());
            fontPanel.setFontItem(attrs.getFont());
            alignmentHPanel.setAlignment(attrs.getLineSpacing());
            alignmentVPanel.setAlignment(attrs.getGravity());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Popups are dismissed before the change for both INVISIBLE and GONE.
        if (visibility != VISIBLE) {
            colorPanel.dismissPopup();
            fontPanel.dismissPopup();
        }
        super.setVisibility(visibility);
    }

}
