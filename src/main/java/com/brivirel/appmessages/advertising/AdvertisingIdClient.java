/*
 * Checks the thread, then that the Play services package exists, binds to its advertising-id
 * service, reads the id and limit flag through AdvertisingIdInterface, and unbinds on every path
 * once bound.
 */
package com.brivirel.appmessages.advertising;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;

/**
 * Reads the advertising id from Google Play services through its binder; without Play services
 * it throws at once, so no id is sent and nothing waits.
 */
public final class AdvertisingIdClient {

  public static AdInfo getInfo(Context context) throws Exception {
    // Refuses the main thread before any binding is tried.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Cannot be called from the main thread");
    }
    // Throws NameNotFoundException when the package is absent, before any bind.
    context.getPackageManager().getPackageInfo("com.google.android.gms", 0);

    AdServiceConnection connection = new AdServiceConnection();
    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
    intent.setPackage("com.google.android.gms");
    if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      // A false bind result throws before the try, so no unbind is attempted.
      throw new IOException("Google Play services not connected");
    }
    try {
      AdvertisingIdInterface service = new AdvertisingIdInterface(connection.getBinder());
      return new AdInfo(service.getAdvertisingId(), service.isLimitAdTrackingEnabled(true));
    } finally {
      // Runs even when reading the id throws, so the binding never outlives the call.
      context.unbindService(connection);
    }
  }
}
