/*
 * Carries an interstitial configuration: four integer counts, three event flags, a version, a key
 * and the JSON text it was read from. parse is the only place that fills it from JSON. If the text
 * cannot be read, parse returns the defaults: 2 for each count, true for each flag, version 1 and
 * key INITIAL. version and key have no getters and show only in toString.
 */
package com.brivirel.notepad.config;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialConf {
    /**
     * These initial values are also the fallback configuration, because parse returns a
     * default-constructed instance whenever reading the JSON fails.
     */
    private int daysAfterFirstLaunch = 2;
    private int sessionsAfterFirstLaunch = 2;
    private int timesPerSession = 2;
    private int multiplicity = 2;

    private boolean isOnStartEvent = true;
    private boolean isOnBackEvent = true;
    private boolean isOnShareEvent = true;
    
    private int version = 1;
    private String key = "INITIAL";
    
    /**
     * Stays empty in the default instance and is set to the input text only when parsing succeeds.
     * Since an empty string is not valid JSON, an empty value means the defaults are in use.
     */
    private String rawJson = "";

    public InterstitialConf() {

    }

    public InterstitialConf(int daysAfterFirstLaunch, int sessionsAfterFirstLaunch, int timesPerSession, int multiplicity, boolean isOnStartEvent, boolean isOnBackEvent, boolean isOnShareEvent, int version, String key, String rawJson) {
        this.daysAfterFirstLaunch = daysAfterFirstLaunch;
        this.sessionsAfterFirstLaunch = sessionsAfterFirstLaunch;
        this.timesPerSession = timesPerSession;
        this.multiplicity = multiplicity;
        this.isOnStartEvent = isOnStartEvent;
        this.isOnBackEvent = isOnBackEvent;
        this.isOnShareEvent = isOnShareEvent;
        this.version = version;
        this.key = key;
        this.rawJson = rawJson;
    }

    public int getDaysAfterFirstLaunch() {
        return daysAfterFirstLaunch;
    }

    public int getSessionsAfterFirstLaunch() {
        return sessionsAfterFirstLaunch;
    }

    public int getTimesPerSession() {
        return timesPerSession;
    }

    public int getMultiplicity() {
        return multiplicity;
    }

    public boolean isOnStartEvent() {
        return isOnStartEvent;
    }

    public boolean isOnBackEvent() {
        return isOnBackEvent;
    }

    public boolean isOnShareEvent() {
        return isOnShareEvent;
    }

    public String getRawJson() {
        return rawJson;
    }

    /**
     * All nine keys must be present, and getInt and getBoolean throw when a value cannot be
     * coerced. Any JSONException leaves result as the default instance, so partly valid input
     * keeps none of its values. For example, JSON with every key except isOnShareEvent returns 2
     * for every count, not the counts it contained.
     */
    public static InterstitialConf parse(String rawJson) {
        InterstitialConf result = new InterstitialConf();

        try {
                JSONObject jsonResponse = new JSONObject(rawJson);

                result = new InterstitialConf(jsonResponse.getInt("daysAfterFirstLaunch"),
                        jsonResponse.getInt("sessionsAfterFirstLaunch"),
                        jsonResponse.getInt("timesPerSession"),
                        jsonResponse.getInt("multiplicity"),
                        jsonResponse.getBoolean("isOnStartEvent"),
                        jsonResponse.getBoolean("isOnBackEvent"),
                        jsonResponse.getBoolean("isOnShareEvent"),
                        jsonResponse.getInt("version"),
                        jsonResponse.getString("key"),
                        rawJson);

        } catch (JSONException e) {
            // The failure is only printed; callers receive the default instance and no exception.
            e.printStackTrace();
        }


        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including version and key, which have no getters, and the full raw
        // JSON text.
        return "NotepadAndroidInterConf{" +
                "daysAfterFirstLaunch=" + daysAfterFirstLaunch +
                ", sessionsAfterFirstLaunch=" + sessionsAfterFirstLaunch +
                ", timesPerSession=" + timesPerSession +
                ", multiplicity=" + multiplicity +
                ", isOnStartEvent=" + isOnStartEvent +
                ", isOnBackEvent=" + isOnBackEvent +
                ", isOnShareEvent=" + isOnShareEvent +
                ", version=" + version +
                ", key='" + key + '\'' +
                ", rawJson='" + rawJson + '\'' +
                '}';
    }
}
