/*
 * Reads device and app facts for the manager: app version, OS version, locale strings, screen
 * size, connectivity and a device identifier. The system services and the WiFi-permission flag are
 * resolved once in the constructor, while the getters query the system on each call.
 */
package com.brivirel.appmessages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

class DeviceInfo {

  private Context context;
  private final WindowManager windowManager;
  private final ConnectivityManager connectivityManager;
  private Display display;
  private final boolean hasWifiPermission;

  /**
   * hasWifiPermission is checked once here, so a permission granted later is not seen by this
   * instance.
   */
  protected DeviceInfo(final Context context) {
    this.context = context;
    windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    display = windowManager.getDefaultDisplay();
    hasWifiPermission = checkWifiPermission();
  }

  int getOrientation() {
    return context.getResources().getConfiguration().orientation;
  }

  /**
   * Returns "0" when the package lookup fails, the same default the prefs code uses for an unknown
   * version.
   */
  String getAppVersion() {
    String version = "0";
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }

  String getSdkVersion() {
    return "4.1.45";
  }

  String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  private boolean checkWifiPermission() {
    return context.getPackageManager().checkPermission(
            "android.permission.ACCESS_WIFI_STATE", context.getPackageName()) ==
            PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Throws UnsupportedOperationException without ACCESS_WIFI_STATE, which buildRequestParams
   * catches; otherwise returns the WiFi MAC address, falling back to ANDROID_ID when the MAC is
   * missing or unusable.
   */
  String getDeviceId() {
    if (!hasWifiPermission) {
      throw new UnsupportedOperationException();
    }
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    String deviceId = wifiManager.getConnectionInfo().getMacAddress();
    // Since Android 6 an address that is not available reads as 02:00:00:00:00:00 on every device.
    if (deviceId != null && deviceId.length() > 0 && !"02:00:00:00:00:00".equals(deviceId)) {
      return deviceId;
    } else {
      return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
  }

  /**
   * Maps Chinese with TW in the locale to "zt"; other locales return the bare language code.
   */
  String getLanguage() {
    Locale locale = Locale.getDefault();
    if ("zh".equals(locale.getLanguage()) && locale.toString().contains("TW")) {
      return "zt";
    }
    return locale.getLanguage();
  }

  /**
   * Returns language_COUNTRY, such as "en_US"; with no country the language is doubled, so "de"
   * becomes "de_DE", and Chinese with TW gives "zt_TW".
   */
  String getLocale() {
    String result = null;

    Locale locale = Locale.getDefault();

    if ("zh".equals(locale.getLanguage()) && locale.toString().contains("TW")) {
      result = "zt_TW";
    } else {
      String country = locale.getCountry();
      if (country != null && country.length() != 0) {
        result = locale.toString();
      } else {
        result = locale.getLanguage() + "_" + locale.getLanguage().toUpperCase();
      }
    }

    return result;
  }

  /**
   * True while a network is connected or connecting; false when there is no active network.
   */
  boolean isNetworkAvailable() {
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  /**
   * Screen size in pixels as "WxH", such as "1080x1920". API 13 to 16 call getRawWidth and
   * getRawHeight by reflection and turn any failure into a RuntimeException; 17 and later use
   * getRealSize; older versions use getWidth and getHeight.
   */
  @SuppressLint("NewApi")
  String getResolution() {
    Point size = new Point();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        size.x = (Integer) mGetRawW.invoke(display);
        size.y = (Integer) mGetRawH.invoke(display);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
      display.getRealSize(size);
    } else {
      size.x =  display.getWidth();
      size.y = display.getHeight();
    }
    return size.x + "x" + size.y;
  }

  /**
   * True when the package manager knows the package; NameNotFoundException means it is not
   * installed.
   */
  boolean isPackageInstalled(String packageName) {
    boolean installed = false;
    try {
      context.getPackageManager().getApplicationInfo(packageName, 0);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return installed;
  }

}
