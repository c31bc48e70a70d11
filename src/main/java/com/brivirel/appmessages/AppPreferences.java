/*
 * Wraps the private "AppMessagesSDK" SharedPreferences with one shared editor; all three methods
 * lock on the instance, so two threads never use the editor at once.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * The SDK's own string store; put() changes are kept in memory by the editor until save().
 */
final class AppPreferences {

  private final SharedPreferences prefs;
  private final SharedPreferences.Editor editor;

  AppPreferences(AppMessagesManager manager, Handler handler) {
    prefs = manager.context.getSharedPreferences("AppMessagesSDK", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  synchronized String getString(String key, String defValue) {
    // Reads through prefs, so a value passed to put but not yet saved is not returned here.
    return prefs.getString(key, defValue);
  }

  synchronized void put(String key, String value) {
    editor.putString(key, value);
  }

  synchronized void save() {
    // apply updates memory at once and writes to disk in the background.
    editor.apply();
  }
}
