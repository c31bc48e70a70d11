/*
 * Vertical alignment picker with top, centre and bottom options inflated from its own layout. A
 * click or a call to setAlignment highlights the matching option, stores the value and passes it
 * to every registered AlignmentChangeListener.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.brivirel.notepad.R;

import java.util.ArrayList;
import java.util.List;

public class TextSettingsAlignmentVPanel extends TextSettingsAlignmentBasePanel {
    
    /**
     * Starts at top. Only setAlignment changes it, and it stores whatever value it receives.
     */
    private int alignment = Gravity.TOP;
    private ImageView topImage;
    private ImageView centerImage;
    private ImageView bottomImage;
    
    private List<AlignmentChangeListener> listeners = new ArrayList<AlignmentChangeListener>();

    public TextSettingsAlignmentVPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel();
    }

    public TextSettingsAlignmentVPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }

    public TextSettingsAlignmentVPanel(Context context) {
        super(context);
        initPanel();
    }

    @Override
    protected void initPanel() {
        // Inflating must come before super.initPanel, because getChildViews looks the three images
        // up by id.
        inflate(getContext(), R.layout.panel_text_alignment_v, this);
        super.initPanel();
    };

    @Override
    protected List<View> getChildViews() {
        topImage = (ImageView) findViewById(R.id.text_alignment_v_top);
        centerImage = (ImageView) findViewById(R.id.text_alignment_v_center);
        bottomImage = (ImageView) findViewById(R.id.text_alignment_v_bottom);
        
        // These tags are the values onChildClicked hands back to setAlignment, so clicking each
        // image selects its own gravity.
        topImage.setTag(Gravity.TOP);
        centerImage.setTag(Gravity.CENTER_VERTICAL);
        bottomImage.setTag(Gravity.BOTTOM);
        
        List<View> views = new ArrayList<View>();
        views.add(topImage);
        views.add(centerImage);
        views.add(bottomImage);
        
        return views;
    }
    
    /**
     * No duplicate check is made, so a listener added twice receives each value twice.
     */
    public void addListener(AlignmentChangeListener listener){
        listeners.add(listener);
    }

    public void removeListener(AlignmentChangeListener listener){
        listeners.remove(listener);
    }


    @Override
    public void setAlignment(int alignment) {
        View selectedView;
        switch (alignment) {
            case Gravity.TOP:
                selectedView = topImage;
                break;
            case Gravity.CENTER_VERTICAL:
                selectedView = centerImage;
                break;
            case Gravity.BOTTOM:
                selectedView = bottomImage;
                break;
            // An unrecognised value highlights the top option but is still stored and sent on
            // unchanged. For example, setAlignment(Gravity.LEFT) shows top as selected while
            // listeners receive Gravity.LEFT.
            default:
                selectedView = topImage;
                break;
        }
        
        setSelectedChild(selectedView);
        
        // The value is stored after the highlight changes and before listeners run.
        this.alignment = alignment;
        notifyListeners();
    }

    private void notifyListeners() {
        // Listeners get the alignment value, once per call, even when nothing changed.
        for (AlignmentChangeListener listener : listeners){
            listener.onAlignmentChanged(alignment);
        }
    }


    
}
