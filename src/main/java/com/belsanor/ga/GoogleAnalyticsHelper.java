/*
 * Logs a page view when a Bundle carries the "ga_trackpageview" key, using its string value as the
 * screen name.
 */
package com.belsanor.ga;

import android.os.Bundle;

public class GoogleAnalyticsHelper {
    public static void trackPageViewIfInBundle(AnalyticsApplication app, Bundle bundle) {
        if (bundle == null || app == null) {
            return;
        }

        if (bundle.containsKey("ga_trackpageview")) {
            AnalyticsUtils.trackPageView(app, bundle.getString("ga_trackpageview"));
        }
    }
}
