/*
 * Implemented per language and registered with BaseActivityHelp.addLocalization.
 */
package com.brivirel.help;

import android.view.View;

/**
 * Called by BaseActivityHelp when the locale it was registered for becomes the current one.
 */
public interface LocalizationHandler {

    /**
     * mainLayout is the help screen's root view, so the handler can reach every child.
     */
    void onLocaleChanged(String localeCode, View mainLayout);
}
