/*
 * Keeps user settings in one private SharedPreferences file behind a lazily created singleton.
 * Every setter writes through a single shared editor and commits synchronously, and every getter
 * supplies a fixed default when its key is absent. Composite settings such as drawing tools, text
 * attributes and smart object parameters are spread over separate keys, while the interstitial
 * config is kept as one raw JSON string. Static tables map a size index to a dp value or
 * multiplier, converted to pixels through ViewUtils where needed.
 */
package com.brivirel.notepad.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.config.InterstitialConf;
import com.brivirel.notepad.data.ToolBarData;
import com.brivirel.notepad.data.entity.TextAttributes;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.smart.ImageImportParams;
import com.brivirel.notepad.sort.SortType;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.textsettings.FontLoader;

import java.util.HashSet;
import java.util.Set;

public class AppPreferences {
    /**
     * Key strings are what is stored on disk; changing one makes values saved under the old string
     * unreachable, and the getter falls back to its default.
     */
    private static final String KEY_DRAWING_TOOL_SETTINGS_PEN_COLOR = "key_drawing_tool_settings_pen_color";
    private static final String KEY_DRAWING_TOOL_SETTINGS_MARKER_COLOR = "key_drawing_tool_settings_marker_color";
    private static final String KEY_DRAWING_TOOL_SETTINGS_PEN_SIZE_INDEX = "key_drawing_tool_settings_pen_size_index";
    private static final String KEY_DRAWING_TOOL_SETTINGS_MARKER_SIZE_INDEX = "key_drawing_tool_settings_marker_size_index";
    private static final String KEY_DRAWING_TOOL_SETTINGS_ERASER_SIZE_INDEX = "key_drawing_tool_settings_eraser_size_index";
    private static final String KEY_DRAWING_TOOL_LAYER_TYPE = "key_drawing_tool_layer_type";
    private static final String KEY_DRAWING_TOOL_TYPE = "key_drawing_tool_type";
    private static final String KEY_TEXT_ATTR_SIZE_DP = "key_text_attr_size_dp";
    private static final String KEY_TEXT_ATTR_COLOR = "key_text_attr_color";
    private static final String KEY_TEXT_ATTR_GRAVITY_H = "key_text_attr_gravity_h";
    private static final String KEY_TEXT_ATTR_GRAVITY_V = "key_text_attr_gravity_v";
    private static final String KEY_TEXT_ATTR_FONT = "key_text_attr_font";
    private static final String KEY_LAST_NOTEPAD_USED = "key_last_notepad_used";
    private static final String KEY_IMPORT_HAS_BEEN_DONE = "key_import_has_been_done";
    private static final String KEY_APPMESSAGES_STOLEN = "key_appmessages_stolen";
    private static final String KEY_INTER_CONFIG = "key_inter_config";

    private static final String KEY_INTER_SHOWN_TIMES_DURING_CURRENT_SESSION = "key_inter_shown_times_during_current_session";
    private static final String KEY_INTER_EVENTS_HAPPENS_TIMES_DURING_CURRENT_SESSION = "key_inter_events_happens_times_during_current_session";
    private static final String KEY_SESSIONS_AFTER_LAUNCH = "key_sessions_after_launch";
    private static final String KEY_FIRST_LAUNCH_DATE = "key_first_launch_date";

    private static final String KEY_EXPORTED_ALBUMS = "key_exported_albums";
    private static final String KEY_SORT_TYPE = "sort_type";

    /**
     * These two keys are used by the flag methods at the end of the class, and both flags read
     * false until set.
     */
    private static final String GP_FREE = "app.gpfree_pm";
    private static final String TURBO_UNLOCK_CHECK = "app_turbo_unlock_check";

    private static AppPreferences instance;
    private SharedPreferences preferences;
    /**
     * One editor is reused by all setters; commit writes every pending change, including any put
     * by another method but not yet committed.
     */
    private SharedPreferences.Editor editor;
    private Resources resources;

    /*
    Multipliers for font size, by index
    */
    private static float[] sizeMultipliers = new float[]{3f, 2.6f, 2f, 1.1f, 1f, 0.9f, 0.8f, 0.8f, 0.7f};

    /*
    Multipliers for alpha, by index
    */
    private static float[] alphaMultipliers = new float[]{1f, 1f, 1f, 1f, 1f, 0.9f, 0.8f, 0.8f, 0.7f};

    /**
     * Nine dp stroke widths indexed by the pen and marker size indexes; the default pen index 1
     * gives 7 dp.
     */
    private static float[] strokeSizes = new float[]{4f, 7f, 12f, 15f, 18f, 21f, 24f, 27f, 30f};

    /**
     * Nine dp font sizes from 12 to 36 in steps of 3, indexed like strokeSizes.
     */
    private static float[] fontSizes = new float[]{12f, 15f, 18f, 21f, 24f, 27f, 30f, 33f, 36f};

    /**
     * Only three eraser sizes, so an eraser index must be 0 to 2; the default index 0 gives 26 dp.
     */
    private static float[] eraserSizes = new float[]{26f, 39f, 60f};

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("com.brivirel.notepad.user", Context.MODE_PRIVATE);
        editor = preferences.edit();
        resources = context.getResources();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; NotepadApplication's
     * instance must already exist, because the application context is taken from it.
     */
    public synchronized static AppPreferences getInstance() {
        if (instance == null) {
            final Context context = NotepadApplication.getInstance().getApplicationContext();
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public SortType getSortType() {
        // The enum ordinal is stored, so reordering SortType changes what saved values mean, and a
        // stored number outside values() throws ArrayIndexOutOfBoundsException; with nothing
        // saved, ST_NAME is used.
        return SortType.values()[preferences.getInt(KEY_SORT_TYPE, SortType.ST_NAME.ordinal())];
    }

    public void setSortType(SortType sortType) {
        editor.putInt(KEY_SORT_TYPE, sortType.ordinal());
        editor.commit();
    }

    public long getLastNotepadId() {
        // Returns -1 when no notepad has been saved.
        return preferences.getLong(KEY_LAST_NOTEPAD_USED, -1L);
    }

    public void setLastNotepadId(long noteId) {
        editor.putLong(KEY_LAST_NOTEPAD_USED, noteId);
        editor.commit();
    }

    public int getSessionsAfterLaunch() {
        return preferences.getInt(KEY_SESSIONS_AFTER_LAUNCH, -1);
    }

    public void incrementSessionsAfterLaunch() {
        // An absent counter starts at -1, so the first increment stores 0 and the next 1; before
        // any increment, getSessionsAfterLaunch reports -1.
        int sessions = preferences.getInt(KEY_SESSIONS_AFTER_LAUNCH, -1);
        editor.putInt(KEY_SESSIONS_AFTER_LAUNCH, ++sessions);
        editor.commit();
    }

    public long getFirstLaunchDate() {
        return preferences.getLong(KEY_FIRST_LAUNCH_DATE, -1);
    }

    public void setFirstLaunchDate(long time) {
        editor.putLong(KEY_FIRST_LAUNCH_DATE, time);
        editor.commit();
    }

    public long getInterShownTimesDuringSession() {
        // Returns -1 until resetInterShownTimesDuringSession has stored 0 at least once.
        return preferences.getLong(KEY_INTER_SHOWN_TIMES_DURING_CURRENT_SESSION, -1);
    }

    public void resetInterShownTimesDuringSession() {
        editor.putLong(KEY_INTER_SHOWN_TIMES_DURING_CURRENT_SESSION, 0);
        editor.commit();
    }

    public long getInterEventsTimesDuringSession() {
        return preferences.getLong(KEY_INTER_EVENTS_HAPPENS_TIMES_DURING_CURRENT_SESSION, -1);
    }

    public void incrementInterEventsTimesDuringSession() {
        // Same -1 default as the getter: without an earlier reset the first increment stores 0,
        // and after a reset it stores 1.
        long events = preferences.getLong(KEY_INTER_EVENTS_HAPPENS_TIMES_DURING_CURRENT_SESSION, -1);
        editor.putLong(KEY_INTER_EVENTS_HAPPENS_TIMES_DURING_CURRENT_SESSION, ++events);
        editor.commit();
    }

    public void resetInterEventsTimesDuringSession() {
        editor.putLong(KEY_INTER_EVENTS_HAPPENS_TIMES_DURING_CURRENT_SESSION, 0);
        editor.commit();
    }

    /**
     * The flag defaults to true; with consume set, the first call returns true and writes false so
     * every later call returns false, while consume false only reads it.
     */
    public boolean consumeFirstStart(boolean consume) {
        final boolean firstStart = preferences.getBoolean("first_start", true);
        if (consume && firstStart) {
            editor.putBoolean("first_start", false);
            editor.commit();
        }
        return firstStart;
    }

    public float getMaxStrokeSizeDp() {
        return getMaxScaledDp(strokeSizes);
    }

    public float getMaxFontSizeDp() {
        return getMaxScaledDp(fontSizes);
    }

    /**
     * Converts each table entry with ViewUtils.dpToPx and keeps the largest, so for strokeSizes
     * the result is the converted 30 dp; an empty array fails on data[0].
     */
    public float getMaxScaledDp(float data[]) {
        float max = ViewUtils.dpToPx(NotepadApplication.getInstance(), data[0]);
        for (int i = 1; i < data.length; ++i) {
            max = Math.max(max, ViewUtils.dpToPx(NotepadApplication.getInstance(), data[i]));
        }
        return max;
    }

    /**
     * The index must lie in 0 to 8, or the array access throws ArrayIndexOutOfBoundsException;
     * this and the next two getters use the dpToPx overload without a Context, unlike
     * getMaxScaledDp.
     */
    public float getStrokeSizeDp(int index) {
        return ViewUtils.dpToPx(strokeSizes[index]);
    }

    public float getFontSizeDp(int index) {
        return ViewUtils.dpToPx(fontSizes[index]);
    }

    public float getEraserSizeDp(int index) {
        return ViewUtils.dpToPx(eraserSizes[index]);
    }

    /**
     * Returns the raw multiplier with no conversion, for example 3 for index 0 and 0.7 for index
     * 8.
     */
    public float getTextSizeScale(int index) {
        return sizeMultipliers[index];
    }

    public float getAlphaMultiplier(int index) {
        return alphaMultipliers[index];
    }

    public ToolBarData getDrawingToolSettings() {

        // Each value falls back separately: pen colour from the pen_blue_dark resource, pen size
        // index 1, marker colour marker_green, marker and eraser index 0.
        int penColor = preferences.getInt(KEY_DRAWING_TOOL_SETTINGS_PEN_COLOR, resources.getColor(R.color.pen_blue_dark));
        int penSizeIdx = preferences.getInt(KEY_DRAWING_TOOL_SETTINGS_PEN_SIZE_INDEX, 1);
        int markerColor = preferences.getInt(KEY_DRAWING_TOOL_SETTINGS_MARKER_COLOR, resources.getColor(R.color.marker_green));
        int markerSizeIdx = preferences.getInt(KEY_DRAWING_TOOL_SETTINGS_MARKER_SIZE_INDEX, 0);
        int eraserSizeIdx = preferences.getInt(KEY_DRAWING_TOOL_SETTINGS_ERASER_SIZE_INDEX, 0);
        // Tool and layer types are stored as toString() text and read back through fromString, so
        // the two must match for a saved value to round-trip; the defaults are PEN and PAINT.
        ToolType toolType = ToolType.fromString(preferences.getString(KEY_DRAWING_TOOL_TYPE, ToolType.PEN.toString()));
        ElementType layerMode = ElementType.fromString(preferences.getString(KEY_DRAWING_TOOL_LAYER_TYPE,
                ElementType.PAINT.toString()));

        return new ToolBarData(penColor, penSizeIdx, markerColor, markerSizeIdx, eraserSizeIdx, toolType, layerMode);
    }

    public void setDrawingToolSettings(ToolBarData toolbarData) {

        editor.putInt(KEY_DRAWING_TOOL_SETTINGS_PEN_COLOR, toolbarData.getPenColor());
        editor.putInt(KEY_DRAWING_TOOL_SETTINGS_PEN_SIZE_INDEX, toolbarData.getPenSizeIndex());
        editor.putInt(KEY_DRAWING_TOOL_SETTINGS_MARKER_COLOR, toolbarData.getMarkerColor());
        editor.putInt(KEY_DRAWING_TOOL_SETTINGS_MARKER_SIZE_INDEX, toolbarData.getMarkerSizeIndex());
        editor.putInt(KEY_DRAWING_TOOL_SETTINGS_ERASER_SIZE_INDEX, toolbarData.getEraserSizeIndex());
        ElementType currentLayerType = toolbarData.getLayerMode();
        // UNDEFINED is replaced by ToolBarData.DEFAULT_LAYER_MODE before saving, so a layer type
        // read back from this method's write is never UNDEFINED.
        ElementType layerType = (currentLayerType == ElementType.UNDEFINED) ?
                ToolBarData.DEFAULT_LAYER_MODE : currentLayerType;
        editor.putString(KEY_DRAWING_TOOL_LAYER_TYPE, layerType.toString());
        editor.putString(KEY_DRAWING_TOOL_TYPE, toolbarData.getToolType().toString());

        editor.commit();

    }

    public void setTextAttributes(TextAttributes attributes) {
        editor.putFloat(KEY_TEXT_ATTR_SIZE_DP, attributes.getTextSize());
        editor.putInt(KEY_TEXT_ATTR_COLOR, attributes.getColor());
        // Line spacing is kept under the GRAVITY_H key and gravity under GRAVITY_V;
        // getTextAttributes reads the same pairing, so both must change together.
        editor.putInt(KEY_TEXT_ATTR_GRAVITY_H, attributes.getLineSpacing());
        editor.putInt(KEY_TEXT_ATTR_GRAVITY_V, attributes.getGravity());
        // The font is saved by its id and rebuilt through FontLoader.getFont when read.
        editor.putString(KEY_TEXT_ATTR_FONT, attributes.getFont().getId());
        editor.commit();
    }

    public TextAttributes getTextAttributes() {
        // With nothing saved, this yields the system_sans_serif font id, size 18, black, line
        // spacing 3 and Gravity.TOP.
        TextAttributes textAttributes = new TextAttributes();
        textAttributes.setFont(FontLoader.getFont(
                preferences.getString(KEY_TEXT_ATTR_FONT, "system_sans_serif")));
        textAttributes.setTextSize(preferences.getFloat(KEY_TEXT_ATTR_SIZE_DP, 18.0f));
        textAttributes.setColor(preferences.getInt(KEY_TEXT_ATTR_COLOR, Color.BLACK));
        textAttributes.setLineSpacing(preferences.getInt(KEY_TEXT_ATTR_GRAVITY_H,
                3));
        textAttributes.setGravity(preferences.getInt(KEY_TEXT_ATTR_GRAVITY_V,
                Gravity.TOP));
        return textAttributes;
    }

    /**
     * Removes exactly the keys getDrawingToolSettings reads, so the next read returns all its
     * defaults.
     */
    public void clearDrawingToolSettings() {
        editor.remove(KEY_DRAWING_TOOL_SETTINGS_PEN_COLOR);
        editor.remove(KEY_DRAWING_TOOL_SETTINGS_PEN_SIZE_INDEX);
        editor.remove(KEY_DRAWING_TOOL_SETTINGS_MARKER_COLOR);
        editor.remove(KEY_DRAWING_TOOL_SETTINGS_MARKER_SIZE_INDEX);
        editor.remove(KEY_DRAWING_TOOL_SETTINGS_ERASER_SIZE_INDEX);
        editor.remove(KEY_DRAWING_TOOL_LAYER_TYPE);
        editor.remove(KEY_DRAWING_TOOL_TYPE);
        editor.commit();
    }

    public boolean isImportDone() {
        return preferences.getBoolean(KEY_IMPORT_HAS_BEEN_DONE, false);
    }

    public void markImportDone() {
        editor.putBoolean(KEY_IMPORT_HAS_BEEN_DONE, true);
        editor.commit();
    }

    public Set<String> getExportedAlbums() {
        // Returns a fresh copy, so callers may change it without touching the set held by
        // SharedPreferences; an absent key gives an empty set.
        return new HashSet<String>(preferences.getStringSet(KEY_EXPORTED_ALBUMS, new HashSet<String>()));
    }

    public void setExportedAlbums(Set<String> exportedAlbums) {
        editor.putStringSet(KEY_EXPORTED_ALBUMS, exportedAlbums);
        editor.commit();
    }


    public boolean isAppMessagesStolen() {
    	return preferences.getBoolean(KEY_APPMESSAGES_STOLEN, false); 
    }

    public void setAppMessagesStolen(boolean stolen) {
        editor.putBoolean(KEY_APPMESSAGES_STOLEN, stolen);
        editor.commit();
    }
    
    public void setInterConfig(InterstitialConf interConf){
    	// Only the raw JSON is kept, and getInterConfig parses it again on every read.
    	editor.putString(KEY_INTER_CONFIG, interConf.getRawJson());    
    	editor.commit();
    }

    public InterstitialConf getInterConfig() {
        String serializedRules = preferences.getString(KEY_INTER_CONFIG, "");
        // A missing or empty string gives a default InterstitialConf instead of being parsed.
        if (TextUtils.isEmpty(serializedRules)) {
            return new InterstitialConf();
        } else {
            return InterstitialConf.parse(serializedRules);
        }
    }
    
    // INFO: Save smart object settings
    
    public void setSmartObjectSettings(ImageImportParams smartParams) {
        // A null argument writes nothing and leaves earlier values in place.
        if (smartParams != null) {
            editor.putInt("LINE_COLOR", smartParams.getLineColor());
            editor.putInt("LINE_WIDTH", smartParams.getStrokeWidth());
            editor.putInt("FILL_COLOR", smartParams.getFillColor());
            editor.putInt("FILL_ALPHA", smartParams.getFillAlpha());
            // The type is stored by its enum name() and restored with setTypeByName, defaulting to
            // SQUARE.
            editor.putString("SMART_OBJ_TYPE", smartParams.getType().name());
            editor.commit();
        }
    }
    
    public ImageImportParams getSmartObjectSettings() {
        // Defaults when unset: transparent fill at alpha 255, and a black line of width 5.
        ImageImportParams params = new ImageImportParams();
        params.setTypeByName(preferences.getString("SMART_OBJ_TYPE", "SQUARE"));
        params.setFillColor(preferences.getInt("FILL_COLOR", Color.TRANSPARENT));
        params.setFillAlpha(preferences.getInt("FILL_ALPHA", 255));
        params.setLineColor(preferences.getInt("LINE_COLOR", Color.BLACK));
        params.setStrokeWidth(preferences.getInt("LINE_WIDTH", 5));
        return params;
    }

    public void setGpFreePurchased(boolean freePurchased) {
        editor.putBoolean(GP_FREE, freePurchased);
        editor.commit();
    }

    public boolean isGpFreePurchased() {
        return preferences.getBoolean(GP_FREE, false);

    }

    public void setTurboUnlockChecked(boolean isTurboUnlockChecked) {
        editor.putBoolean(TURBO_UNLOCK_CHECK, isTurboUnlockChecked);
        editor.commit();
    }

    public boolean isTurboUnlockChecked() {
        return preferences.getBoolean(TURBO_UNLOCK_CHECK, false);

    }
}
