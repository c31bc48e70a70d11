/*
 * Static helpers that join a language's page name from HelpNameGenerator with either a local
 * folder or the asset help path. init must run first: until then context and generator are null
 * and every path call throws NullPointerException. Example: app name "Notes", language "en_US" and
 * useSd off give the files dir, then "Notes/help_en.html".
 */
package com.brivirel.help;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the help and "more" pages of a language are: a local copy in the app's folder (on the SD
 * card when useSd is set, else in the internal files), and the asset under the help path.
 */
public class HelpManager {

    private static Context context;
    private static HelpNameGenerator generator;
    private static boolean useSd;

    public static void init(Context ctx, HelpNameGenerator nameGenerator) {
        // Keeps the application context, so the static field holds no activity.
        context = ctx.getApplicationContext();
        generator = nameGenerator;
    }

    public static void setUseSd(boolean sd) {
        useSd = sd;
    }

    private static String getLocalDir() {
        File root = useSd ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        // Always ends with a slash, so a page name can be appended directly.
        return new File(root, generator.getAppName()).getPath() + "/";
    }

    public static String getHelpLocalPath(String language) {
        return getLocalDir() + generator.getHelpShortName(generator.normalizeLanguage(language));
    }

    public static String getHelpAssetPath(String language) {
        // The help path is joined with no separator, so it needs its own trailing slash.
        return generator.getHelpPath() + generator.getHelpShortName(generator.normalizeLanguage(language));
    }

    public static String getMoreLocalPath(String language) {
        return getLocalDir() + generator.getMoreShortName(generator.normalizeLanguage(language));
    }

    public static String getMoreAssetPath(String language) {
        return generator.getHelpPath() + generator.getMoreShortName(generator.normalizeLanguage(language));
    }
}
