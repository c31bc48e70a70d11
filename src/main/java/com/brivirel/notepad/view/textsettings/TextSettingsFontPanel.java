/*
 * Shows the current font's name, drawn in that font, on a button that opens a font list popup.
 * initPanel builds the list from three fixed fonts, sans-serif, monospace and serif, in that
 * order, and gives the popup its adapter and item listener. fontItem stays null until setFontItem
 * is called. setFontItem updates the button and informs every FontChangeListener, and showPopup
 * asks the optional ViewFilter before opening.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.brivirel.notepad.R;

import java.util.ArrayList;
import java.util.List;

public class TextSettingsFontPanel extends FrameLayout {

    private List<FontChangeListener> listeners = new ArrayList<FontChangeListener>();
    private PopupWindow.OnDismissListener dismissListener = new FontPanelDismissListener(this);

    private OnClickListener clickListener = new FontPanelClickListener(this);

    private Button fontNameButton;
    
    /**
     * Package-private, like fontAdapter, popupShown and fontItem, so other classes in this
     * package, several of which are given this panel at construction, can reach them directly.
     */
    FontPickPopup fontPopup;
    FontListAdapter fontAdapter;
    private AdapterView.OnItemClickListener itemClickListener = new FontItemClickListener(this);

    boolean popupShown;

    Font fontItem;
    private ViewFilter popShowDelegate;


    public TextSettingsFontPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel();
    }

    public TextSettingsFontPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }

    public TextSettingsFontPanel(Context context) {
        super(context);
        initPanel();
    }

    protected void initPanel() {
        inflate(getContext(), R.layout.panel_text_font, this);
        fontNameButton = (Button) findViewById(R.id.text_font_name);
        fontNameButton.setOnClickListener(clickListener);

        fontPopup = new FontPickPopup(this, this);
        fontPopup.setOnDismissListener(dismissListener);
        
        List<Font> fonts = new ArrayList<Font>();
        fonts.add(FontLoader.getFont(Font.ID_SANS_SERIF));
        fonts.add(FontLoader.getFont(Font.ID_MONOSPACE));
        fonts.add(FontLoader.getFont(Font.ID_SERIF));
        fontAdapter = new FontListAdapter(this, getContext(), fonts);
        fontPopup.setAdapter(fontAdapter);
        fontPopup.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // The button gets the same touch listener as the panel, so touches on it are reported too.
        fontNameButton.setOnTouchListener(l);
    }

    public void dismissPopup() {
        fontPopup.dismiss();
    }

    private void notifyListeners() {
        // Runs on every setFontItem call, even when the same font is set again.
        for (FontChangeListener listener : listeners) {
            listener.onFontChanged(fontItem);
        }
    }
    
    final void showPopup() {
        // popupShown becomes true only after a permitted show. hidePopup and dismissPopup both
        // only dismiss the popup and leave the flag as it is.
        if (canShowPopup()) {
            fontPopup.show();
            popupShown = true;
        }
    }

    private boolean canShowPopup() {
        // Without a delegate the popup may always open. With one, its accept result for this panel
        // decides.
        return popShowDelegate!=null ? popShowDelegate.accept(this) : true;
    }

    /**
     * No duplicate check is made, so a listener added twice is told twice per change.
     */
    public void addListener(FontChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FontChangeListener listener) {
        listeners.remove(listener);
    }

    public void setFontItem(Font fontItem) {
        this.fontItem = fontItem;
        // The font must be non-null, since its name and typeface are read at once.
        fontNameButton.setText(this.fontItem.getName());
        fontNameButton.setTypeface(this.fontItem.getTypeface());
        notifyListeners();
    }


    public boolean isPopupShown() {
        return popupShown;
    }


    public void hidePopup() {
        fontPopup.dismiss();
    }

    public void setOnPopShowDelegate(ViewFilter delegate) {
        this.popShowDelegate = delegate;
    }


}
