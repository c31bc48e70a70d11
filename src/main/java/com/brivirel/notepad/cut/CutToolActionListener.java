/*
 * Callback told of each panel action, with the tool and its anchor rect.
 */
package com.brivirel.notepad.cut;

import android.graphics.Rect;

public interface CutToolActionListener {

    void onCutAction(CutToolView cutTool, CutAction action, Rect anchor);

}
