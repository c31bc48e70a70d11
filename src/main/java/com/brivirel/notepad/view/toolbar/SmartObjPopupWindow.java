/*
 * Anchored popup that shows the shape picker in a non-focusable 220 by 84 dp window with its
 * background drawable cleared.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;
import android.view.View;

import com.brivirel.notepad.view.paint.AnchoredPopup;

public class SmartObjPopupWindow extends AnchoredPopup {

    protected SmartObjPopupView smartObjPanel;

    public SmartObjPopupWindow(View anchor) {
        super(anchor);
        setBackgroundDrawable(null);
        setupPopup();
    }

    private void setupPopup() {
        smartObjPanel = createSmartObjView(getContext());
        setContentView(smartObjPanel);
        setPopupWidthDp(220);
        setPopupHeightDp(84);
        setFocusable(false);
    }

    /**
     * Factory hook called from the constructor, so a subclass can return a customized shape view.
     */
    protected SmartObjPopupView createSmartObjView(Context context) {
        return new SmartObjPopupView(context);
    }

}
