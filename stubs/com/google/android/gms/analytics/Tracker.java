// Stand-in for a Google Analytics tracker: holds the tracking id it was configured with, sends no hits.
package com.google.android.gms.analytics;

public class Tracker {
    final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
