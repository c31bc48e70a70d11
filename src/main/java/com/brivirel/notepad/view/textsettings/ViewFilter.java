package com.brivirel.notepad.view.textsettings;

import android.view.View;

/**
 * Generic view filtering.
 */
public interface ViewFilter {

    /**
     * Accepts the view or not.
     *
     * @param v View
     * @return <code>true</code> if view is accepted, <code>false</code> - otherwise
     */
    boolean accept(View v);

}
