/*
 * The trackers handed out here never send anything.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics (play-services-analytics, not loadable here): hands
 * out trackers that send nothing.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
