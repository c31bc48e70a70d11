/*
 * Shared base for the alignment pickers. A subclass supplies its option views, each tagged with an
 * Integer gravity, and this class gives them one click listener and marks the chosen one as
 * selected. A subclass must inflate its layout before calling initPanel, because getChildViews
 * looks the option views up by id.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public abstract class TextSettingsAlignmentBasePanel extends FrameLayout {

    private AlignmentClickListener childClickListener;

    protected List<View> childViews;
    
    public TextSettingsAlignmentBasePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public TextSettingsAlignmentBasePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TextSettingsAlignmentBasePanel(Context context) {
        super(context);
    }

    /**
     * These constructors do not call this; each subclass calls it after inflating, so childViews
     * is null until then.
     */
    protected void initPanel(){
        childViews = getChildViews();
        setOnChildClickListener(new AlignmentClickListener(this));
    };

    protected void setOnChildClickListener(AlignmentClickListener listener){
        this.childClickListener = listener;
        for (View child : childViews) {
            child.setOnClickListener(listener);
        }
    }
    
    public void setSelectedChild(View selectedView){
        for (View v: childViews){
            // Views are compared by reference, so passing a view that is not in childViews
            // deselects them all.
            v.setSelected(selectedView == v);
        }
    }

    protected void onChildClicked(View v){
        // Reads the gravity that getChildViews stored in the tag and hands it to the subclass's
        // setAlignment.
        int alignment = (Integer) v.getTag();
        setAlignment(alignment);
    }
    
    public abstract void setAlignment(int alignment);

    protected abstract List<View> getChildViews();

}
