/*
 * Pure string helper: folds a language code to its language part and builds page file names from
 * it.
 */
package com.brivirel.help;

import java.util.Locale;

/**
 * Names the help and "more" pages of an app: the pages of a language are help_LANG.html and
 * more_LANG.html under the app's help path.
 */
public class HelpNameGenerator {

    private final String appName;
    private final String helpPath;

    public HelpNameGenerator(String appName, String helpPath) {
        this.appName = appName;
        this.helpPath = helpPath;
    }

    public String getAppName() {
        return appName;
    }

    public String getHelpPath() {
        return helpPath;
    }

    /**
     * Reduces a language or locale code such as "en_US" to the lower-case language, "en".
     */
    public String normalizeLanguage(String language) {
        // Locale.ENGLISH keeps lower-casing independent of the device locale; "pt-BR" and "pt_BR"
        // both give "pt", and a null language throws.
        return language.toLowerCase(Locale.ENGLISH).split("[_-]")[0];
    }

    public String getHelpShortName(String shortLanguage) {
        return "help_" + shortLanguage + ".html";
    }

    public String getMoreShortName(String shortLanguage) {
        return "more_" + shortLanguage + ".html";
    }
}
