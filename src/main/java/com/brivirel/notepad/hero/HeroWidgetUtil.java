/*
 * Builds a launcher hero widget for Amazon builds: a grid of shortcut entries, each carrying a
 * fixed data string and a thumbnail drawn from a drawable resource into a PNG file in the external
 * cache. The singleton from getInstance captures the application context and obtains a HomeManager
 * only when BuildConfig.store is Vendor.AMAZON; initAmazonWidget does nothing unless that
 * succeeded. The widget holds one group made by buildGroup from the entry builders. Each builder
 * calls ensureCacheDir before createThumbnail, because createThumbnail writes into the cacheDir
 * field that ensureCacheDir sets. Tapping an entry sends its data string to
 * HeroWidgetBroadcastReceiver.
 */
package com.brivirel.notepad.hero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.amazon.device.home.GroupedGridHeroWidget;
import com.amazon.device.home.HeroWidgetIntent;
import com.amazon.device.home.HomeManager;
import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.Vendor;
import com.brivirel.notepad.hero.broadcast.HeroWidgetBroadcastReceiver;
import com.brivirel.notepad.preferences.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HeroWidgetUtil {
    /**
     * Every entry's HeroWidgetIntent targets this receiver class, so the data strings set by the
     * builders must match the ones that receiver accepts.
     */
    private final static String widgetClassName = HeroWidgetBroadcastReceiver.class.getName();

    private static HeroWidgetUtil instance;
    private static Context appContext;
    /**
     * Stays null on non-Amazon builds or when the home API cannot be reached, which turns
     * initAmazonWidget into a no-op.
     */
    private static HomeManager homeManager = null;
    /**
     * Reassigned on each ensureCacheDir call; createThumbnail writes into whatever this holds, so
     * it must be set before any thumbnail is made.
     */
    private static File cacheDir;

    private HeroWidgetUtil (Context context) {
        appContext = context;
        initHomeManager();
    }

    /**
     * Created lazily on the first call with the application context, so the singleton does not
     * hold on to an Activity.
     */
    public static HeroWidgetUtil getInstance() {
        if (null == instance) {
            instance = new HeroWidgetUtil(NotepadApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    private static void initHomeManager() {
        if (null != appContext && BuildConfig.store == Vendor.AMAZON) {
            Logger.error("HeroWidgetUtil", "initHomeManager()");
            if (null == homeManager) {
                    // NoClassDefFoundError is caught separately because it is an Error, not an
                    // Exception; it is thrown when the home API classes are absent at run time,
                    // and homeManager then stays null.
                    try {
                        homeManager = HomeManager.getInstance(appContext);
                    } catch (Exception e) {
                        Logger.error("HeroWidgetUtil", "No HomeManager instance is available for this application ", e);
                    } catch (NoClassDefFoundError e){
                        Logger.error("HeroWidgetUtil", "No Home api! " + e);
                    }
            }
        }
    }


    /**
     * Builds the hero widget and hands it to the home manager.
     */
    public void initAmazonWidget() {
        Logger.error("HeroWidgetUtil", "initAmazonWidget()");
        // Null here means initHomeManager got no manager, so nothing is built or sent.
        if (null != homeManager) {
            try {
                // Build a hero widget
                GroupedGridHeroWidget widget = new GroupedGridHeroWidget();

                // Create a list of <code>Group</code> objects
                List<GroupedGridHeroWidget.Group> groups = new ArrayList<GroupedGridHeroWidget.Group>();

                // Create a group and set grid entries
                // The thumbnail files are written into cacheDir, so the directory must exist
                // before any entry is built.
                ensureCacheDir();

                // buildGroup yields either one or three entries, depending on whether a notepad
                // was used before.
                groups.add(buildGroup());

                // Set the groups
                widget.setGroups(groups);

                // Update the hero widget
                homeManager.updateWidget(widget);
            } catch (IllegalArgumentException e) {
                // Any exception thrown before updateWidget means no widget is sent; every
                // exception is logged here and none reaches the caller.
                Logger.error("HeroWidgetUtil", "unable to set the groups for the GroupedGridHeroWidget", e);
            } catch (Exception e) {
                Logger.error("HeroWidgetUtil", "OMG! Magic Exception!", e);
            }
        }
    }



    /**
     * The new-note entry always comes first; the latest-notes and new-page entries are added only
     * when the stored last notepad id is above 0. For example, id 0 gives one entry and id 5 gives
     * three.
     */
    private GroupedGridHeroWidget.Group buildGroup() {
        GroupedGridHeroWidget.Group group = new GroupedGridHeroWidget.Group();
        List<GroupedGridHeroWidget.GridEntry> gridEntries = new ArrayList<GroupedGridHeroWidget.GridEntry>();

        gridEntries.add(buildNewNoteEntry());
        Logger.debug("HeroWidgetUtil#getLastNotepadUsedId():", String.valueOf(AppPreferences.getInstance().getLastNotepadId()));
        if(AppPreferences.getInstance().getLastNotepadId() > 0) {
            gridEntries.add(buildLatestNotesEntry());
            gridEntries.add(buildNewPageEntry());
        }

        group.setGridEntries(gridEntries);
        return group;
    }


    /**
     * Entry that sends "NEW_NOTE", which the receiver passes on as the grid activity's MODE extra;
     * its thumbnail file is ic_1.
     */
    private GroupedGridHeroWidget.GridEntry buildNewNoteEntry(){
        HeroWidgetIntent intent = new HeroWidgetIntent(widgetClassName);
        intent.setData("NEW_NOTE");

        GroupedGridHeroWidget.GridEntry gridEntry = new GroupedGridHeroWidget.GridEntry(appContext);
        gridEntry.setContentIntent(intent).setPlayInfo(false, appContext.getString(R.string.amazon_widget_text_new_note));

        ensureCacheDir();

        gridEntry.setThumbnail(createThumbnail(R.drawable.ic_1, "ic_1"));
        return gridEntry;
    }

    /**
     * Same shape as buildNewNoteEntry, with the LATEST_NOTES data string and the ic_2 thumbnail
     * file.
     */
    private GroupedGridHeroWidget.GridEntry buildLatestNotesEntry(){
        HeroWidgetIntent intent = new HeroWidgetIntent(widgetClassName);
        intent.setData("LATEST_NOTES");

        GroupedGridHeroWidget.GridEntry gridEntry = new GroupedGridHeroWidget.GridEntry(appContext);
        gridEntry.setContentIntent(intent).setPlayInfo(false, appContext.getString(R.string.amazon_widget_text_latest_note));

        ensureCacheDir();

        gridEntry.setThumbnail(createThumbnail(R.drawable.ic_2, "ic_2"));
        return gridEntry;
    }

    /**
     * Same shape as buildNewNoteEntry, with the NEW_PAGE data string and the ic_3 thumbnail file.
     */
    private GroupedGridHeroWidget.GridEntry buildNewPageEntry(){
        HeroWidgetIntent intent = new HeroWidgetIntent(widgetClassName);
        intent.setData("NEW_PAGE");

        GroupedGridHeroWidget.GridEntry gridEntry = new GroupedGridHeroWidget.GridEntry(appContext);
        gridEntry.setContentIntent(intent).setPlayInfo(false, appContext.getString(R.string.amazon_widget_text_new_page));

        ensureCacheDir();

        gridEntry.setThumbnail(createThumbnail(R.drawable.ic_3, "ic_3"));
        return gridEntry;
    }


    /**
     * Points cacheDir at an external_hero_images folder inside the external cache directory and
     * creates it, with any missing parents, when it does not exist yet.
     */
    private void ensureCacheDir() {
        // ensure we have a cache directory
        cacheDir = new File(appContext.getExternalCacheDir(), "external_hero_images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Draws the drawable stretched to 512 by 512 pixels onto a new ARGB bitmap and saves it as PNG
     * under cacheDir with the given name. Each update overwrites the file of the same name, and
     * the method returns a file Uri for the widget thumbnail.
     */
    private Uri createThumbnail(int drawableResourceId, String thumbnailName) {
        File thumbnail = new File(cacheDir, thumbnailName);

        // draw thumbnail to image file
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = appContext.getResources().getDrawable(drawableResourceId);
        drawable.setBounds(new Rect(0, 0, 512, 512));
        drawable.draw(canvas);
        saveBitmap(bitmap, thumbnail);
        // The pixels are no longer needed once written, so the bitmap memory is released right
        // away.
        bitmap.recycle();

        return Uri.fromFile(thumbnail);
    }

    /**
     * Returns false if opening, compressing, flushing or closing throws. The finally block closes
     * the stream again, so it is released even when compress fails.
     */
    private boolean saveBitmap(Bitmap bitmap, File file) {
        boolean result = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            result = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

}
