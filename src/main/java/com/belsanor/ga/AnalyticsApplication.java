/*
 * Application subclass that creates the Analytics tracker on first request and hands the same one
 * to every later caller.
 */
package com.belsanor.ga;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the Google Analytics tracker that the screens report their views
 * and actions to through AnalyticsUtils.
 */
public class AnalyticsApplication extends Application {

    private static final String TRACKING_ID = "UA-XXXXXX-XX";

    private Tracker tracker;

    /**
     * Synchronized so two first callers cannot each create a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
