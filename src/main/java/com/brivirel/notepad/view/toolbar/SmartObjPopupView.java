/*
 * Inflates the shape popup layout and attaches one shared ShapePopupClickListener to its image
 * button and five shape buttons. The inflated tree is then added as this frame's only child.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brivirel.notepad.R;

public class SmartObjPopupView extends FrameLayout {

    /**
     * A single listener serves every button, so its 150 ms throttle spans them all; a tap on one
     * shape blocks a tap on another shape that soon after.
     */
    private View.OnClickListener clickListener = new ShapePopupClickListener(this);

    public SmartObjPopupView(Context context) {
        super(context);
        setupButtons();
    }

    private void setupButtons() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With no parent given, the root's XML layout parameters are not applied, and addView then
        // uses the frame's default parameters.
        View rootView = inflater.inflate(R.layout.smart_obj_popup, null, false);
        rootView.findViewById(R.id.popup_image).setOnClickListener(this.clickListener);
        rootView.findViewById(R.id.popup_button_circle)
                .setOnClickListener(this.clickListener);
        rootView.findViewById(R.id.popup_button_square)
                .setOnClickListener(this.clickListener);
        rootView.findViewById(R.id.popup_button_triangle)
                .setOnClickListener(this.clickListener);
        rootView.findViewById(R.id.popup_button_arrow)
                .setOnClickListener(this.clickListener);
        rootView.findViewById(R.id.popup_button_line)
                .setOnClickListener(this.clickListener);
        addView(rootView);
    }
}
