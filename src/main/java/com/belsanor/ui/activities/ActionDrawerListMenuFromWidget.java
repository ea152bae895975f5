/*
 * Entry point used from outside the app. Before the normal hub setup runs, it chooses the profile,
 * from the intent's "profileUser" or else the stored logged-in one, and makes it current. It then
 * opens the ticket named in "TICKET_DETAIL" or the new-ticket form on top of the hub.
 */
package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.GoogleAnalyticsHelper;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Server;

/**
 * The hub opened from outside the app (a push notification or the home-screen widget): it makes
 * the profile it was given the current one, then opens the given ticket or, from the widget's
 * button, the new-ticket form.
 */
public class ActionDrawerListMenuFromWidget extends ActionDrawerListMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        ProfileUser profile = extras == null ? null : (ProfileUser) extras.getParcelable("profileUser");
        Persistence persistence = new Persistence(getApplicationContext());
        if (profile == null) {
            profile = persistence.getUserLogged();
        }
        // This has to happen before super.onCreate, which builds the first section and loads
        // organizations from Cache.getCurrentUser(). With no profile at all, nothing is stored and
        // the hub starts with whatever is cached.
        if (profile != null) {
            Cache.setCurrentUser(profile);
            persistence.storeLoggedInUser(true);
            persistence.storeLoggedInUserId(profile.getId());
            if (profile.getServerVersion() != null) {
                Server.getInstance().setServerVersion(profile.getServerVersion());
            }
        }
        super.onCreate(savedInstanceState);
        // On recreation the ticket screen was already opened the first time, so the page view and
        // the extra screen are not repeated.
        if (savedInstanceState != null || extras == null) {
            return;
        }
        GoogleAnalyticsHelper.trackPageViewIfInBundle((AnalyticsApplication) getApplication(), extras);
        // A ticket wins over the new-ticket request when both keys are present.
        if (extras.containsKey("TICKET_DETAIL")) {
            Intent ticket = new Intent(this, TicketDetailActivity.class);
            ticket.putExtra("TICKET_DETAIL", extras.getString("TICKET_DETAIL"));
            startActivity(ticket);
        } else if (extras.containsKey("WIDGET_NEW_TICKET")) {
            startActivity(new Intent(this, TicketEditableActivity.class));
        }
    }
}
