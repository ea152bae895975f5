/*
 * Sends Google Analytics hits for user actions and screen views, tagging each with three custom
 * dimensions: the current user's id, the nexus id and a profile type label. Both methods read the
 * user from Cache and the id from NexusService at send time, so the values describe whoever is
 * signed in when the hit fires.
 */
package com.belsanor.ga;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belsanor.cache.Cache;
import com.belsanor.models.ProfileUser;
import com.belsanor.services.NexusService;

public class AnalyticsUtils {

    /**
     * Custom dimension indices that each value is sent under; the three must stay distinct or one
     * value would overwrite another in the same hit.
     */
    private static final int kProfileIdDimension = 3;
    private static final int kNexusIdDimension = 2;
    private static final int kUserIdDimension = 1;

    /**
     * Labels sent as the profile dimension; any other user type, or no cached user, sends an empty
     * string instead.
     */
    private static final String kCloudProfile = "Cloud";
    private static final String kDesktopProfile = "On-prem";

    /**
     * The event category is always "actions"; action and label are passed through unchanged.
     */
    public static void trackEvent(AnalyticsApplication application, String action, String label) {
        Tracker tracker = application.getDefaultTracker();

        String nexusId = NexusService.nexusId(true, application.getApplicationContext());
        ProfileUser profileUser = Cache.getCurrentUser();
        String profileType = "";

        // Profile type 3: cloud, 1: on-prem desktop
        if(profileUser != null && profileUser.getType() == ProfileUser.cloudType){
            profileType = kCloudProfile;
        }else if(profileUser != null && profileUser.getType() == ProfileUser.desktopType){
            profileType = kDesktopProfile;
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("actions")
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(kUserIdDimension, (profileUser == null) ? "" : profileUser.getUserId())
                .setCustomDimension(kNexusIdDimension, nexusId)
                .setCustomDimension(kProfileIdDimension, profileType)
                .build());

    }

    public static void trackPageView(AnalyticsApplication application, String screenName) {
        Tracker tracker = application.getDefaultTracker();

        String nexusId = NexusService.nexusId(true, application.getApplicationContext());
        ProfileUser profileUser = Cache.getCurrentUser();
        String profileType = "";

        // Profile type 3: cloud, 1: on-prem desktop
        if(profileUser != null && profileUser.getType() == ProfileUser.cloudType){
            profileType = kCloudProfile;
        }else if(profileUser != null && profileUser.getType() == ProfileUser.desktopType){
            profileType = kDesktopProfile;
        }
        // The screen name is set on the shared tracker before sending, so it stays on that tracker
        // for later hits as well.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(kUserIdDimension, (profileUser == null) ? "" : profileUser.getUserId())
                .setCustomDimension(kNexusIdDimension, nexusId)
                .setCustomDimension(kProfileIdDimension, profileType)
               .build());

    }

}
