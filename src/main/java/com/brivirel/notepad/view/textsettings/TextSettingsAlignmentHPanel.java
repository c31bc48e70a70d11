/*
 * Horizontal alignment picker with left, centre and right options inflated from its own layout. A
 * click or a call to setAlignment highlights the matching option, stores the value and passes it
 * to every registered SizeChangeListener.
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

public class TextSettingsAlignmentHPanel extends TextSettingsAlignmentBasePanel {
    
    /**
     * Starts at left. Only setAlignment changes it, and it stores whatever value it receives.
     */
    private int alignment = Gravity.LEFT;
    private ImageView leftImage;
    private ImageView centerImage;
    private ImageView rightImage;
    
    private List<SizeChangeListener> listeners = new ArrayList<SizeChangeListener>();

    public TextSettingsAlignmentHPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPanel();
    }

    public TextSettingsAlignmentHPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanel();
    }

    public TextSettingsAlignmentHPanel(Context context) {
        super(context);
        initPanel();
    }

    @Override
    protected void initPanel() {
        // Inflating must come before super.initPanel, because getChildViews looks the three images
        // up by id.
        inflate(getContext(), R.layout.panel_text_alignment_h, this);
        super.initPanel();
    };

    @Override
    protected List<View> getChildViews() {
        leftImage = (ImageView) findViewById(R.id.text_algnment_h_left);
        centerImage = (ImageView) findViewById(R.id.text_algnment_h_center);
        rightImage = (ImageView) findViewById(R.id.text_algnment_h_right);
        
        // These tags are the values onChildClicked hands back to setAlignment, so clicking each
        // image selects its own gravity.
        leftImage.setTag(Gravity.LEFT);
        centerImage.setTag(Gravity.CENTER_HORIZONTAL);
        rightImage.setTag(Gravity.RIGHT);
        
        List<View> views = new ArrayList<View>();
        views.add(leftImage);
        views.add(centerImage);
        views.add(rightImage);
        
        return views;
    }
    
    /**
     * No duplicate check is made, so a listener added twice receives each value twice.
     */
    public void addListener(SizeChangeListener listener){
        listeners.add(listener);
    }

    public void removeListener(SizeChangeListener listener){
        listeners.remove(listener);
    }

    @Override
    public void setAlignment(int alignment) {
        View selectedView;
        switch (alignment) {
        case Gravity.LEFT:
            selectedView = leftImage;
            break;
        case Gravity.CENTER_HORIZONTAL:
            selectedView = centerImage;
            break;
        case Gravity.RIGHT:
            selectedView = rightImage;
            break;
        // An unrecognised value highlights the left option but is still stored and sent on
        // unchanged. For example, setAlignment(Gravity.TOP) shows left as selected while listeners
        // receive Gravity.TOP.
        default:
            selectedView = leftImage;
            break;
        }
        setSelectedChild(selectedView);
        // The value is stored after the highlight changes and before listeners run.
        this.alignment = alignment;
        notifyListeners();
    }

    private void notifyListeners() {
        // Listeners get the horizontal alignment through onLineSpacingChanged, once per call, even
        // when nothing changed.
        for (SizeChangeListener listener : listeners){
            listener.onLineSpacingChanged(alignment);
        }
    }


    
}
