/*
 * Accepts screen names and hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Play services analytics' tracker (play-services-analytics, not loadable
 * here): hits are accepted and not sent anywhere.
 */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
