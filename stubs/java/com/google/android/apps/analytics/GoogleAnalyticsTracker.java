/*
 * Every call is accepted and ignored, so nothing is ever tracked or dispatched.
 */
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the legacy Google Analytics SDK tracker (never served on Maven): the calls the
 * older screens make are accepted and nothing is recorded or sent.
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void setCustomVar(int index, String name, String value) {
    }

    public void trackPageView(String page) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void dispatch() {
    }

    public void stopSession() {
    }
}
