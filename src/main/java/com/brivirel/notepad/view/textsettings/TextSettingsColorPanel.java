/*
 * Shows the current text colour in a swatch and opens a colour-pick popup when allowed.
 * setTextColor updates the swatch and informs every ColorChangeListener. showPopup consults the
 * optional ViewFilter before showing and records popupShown. initPanel calls setTextColor with the
 * field's default of 0, so the swatch starts at colour 0 before any listener is registered.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.brivirel.notepad.R;
import com.brivirel.notepad.view.GradientImageView;

import java.util.ArrayList;
import java.util.List;

public class TextSettingsColorPanel extends FrameLayout {
    private List<ColorChangeListener> listeners = new ArrayList<ColorChangeListener>();
    
    private PopupWindow.OnDismissListener dismissListener = new ColorPanelDismissListener(this);
    
    private OnClickListener clickListener = new ColorPanelClickListener(this);

    private GradientImageView colorView;
    
    /**
     * Package-private, like pickListener, popupShown and textColor, so other classes in this
     * package can reach them directly.
     */
    ColorPickPopup popup;
    ColorPickListener pickListener = new ColorPanelColorListener(this);

    boolean popupShown;
    int textColor;
    private ViewFilter popShowDelegate;

    public TextSettingsColorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel();
    }
    
    public TextSettingsColorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }
    
    public TextSettingsColorPanel(Context context) {
        super(context);
        initPanel();
    }
    
    protected void initPanel(){
        inflate(getContext(), R.layout.panel_text_color, this);
        colorView = (GradientImageView) findViewById(R.id.text_color);
        colorView.setOnClickListener(clickListener);
        
        popup = new ColorPickPopup(this, this);
        popup.setOnDismissListener(dismissListener);
        colorView.setSelected(true);
        setTextColor(textColor);
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public void hidePopup(){
        popup.dismiss();
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Sets the listener on the swatch as well as on the panel, so touches on the swatch are
        // reported too.
        colorView.setOnTouchListener(l);
        super.setOnTouchListener(l);
    }

    public void dismissPopup(){
        popup.dismiss();
    }

    protected void showPopup() {
        // popupShown becomes true only after a permitted show. Nothing in this class sets it back
        // to false; hidePopup and dismissPopup only dismiss the popup.
        if (canShowPopup()) {
            popup.show();
            popupShown = true;
        }
    }

    private boolean canShowPopup() {
        // Without a delegate the popup may always open. With one, its accept result for this panel
        // decides.
        return popShowDelegate!=null ? popShowDelegate.accept(this) : true;
    }

    public void setTextColor(int color){
        this.textColor = color;
        colorView.setColor(textColor);
        notifyListeners();
    }
    
    private void notifyListeners() {
        // Listeners get the colour on every call, even when it is unchanged.
        for (ColorChangeListener listener : listeners){
            listener.onColorChanged(textColor);
        }
    }
    
    /**
     * No duplicate check is made, so a listener added twice is told twice per call.
     */
    public void addListener(ColorChangeListener listener){
        listeners.add(listener);
    }

    public void removeListener(ColorChangeListener listener){
        listeners.remove(listener);
    }

    public void setOnPopShowDelegate(ViewFilter delegate) {
        this.popShowDelegate = delegate;
    }


}
