package com.belsanor.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.models.PNEvents;
import com.belsanor.models.PNSetting;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.settings.CommunitySetting;
import com.belsanor.services.PNDesktopOptionsService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.adapters.AdapterPushSettings;

import java.util.ArrayList;

/**
 * Push notification settings of the profile in "profileUser" (else the current one): one switch per
 * help desk event, loaded from the server and sent back to it when the screen is left.
 */
public class PushSettings extends BaseActivity {

    private ProfileUser profileUser;
    private PNDesktopOptionsService optionsService;
    private AdapterPushSettings adapter;
    private ListView listSettings;
    /**
     * The events as the server sent them; the switches change these same settings.
     */
    private PNEvents events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        profileUser = getIntent().getParcelableExtra("profileUser");
        if (profileUser == null) {
            profileUser = Cache.getCurrentUser();
        }
        listSettings = findViewById(R.id.lstSettings);
        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onRowClicked(position, view);
            }
        });

        optionsService = new PNDesktopOptionsService(this);
        // No request is made while push notifications are not registered.
        if (optionsService.getOptions(new BaseCallback<PNEvents>() {
            @Override
            public void onSuccess(PNEvents response) {
                events = response;
                showSettings(response.getEvents(), 200);
            }

            @Override
            public void onFailure(ServiceException exception) {
                showSettings(new ArrayList<PNSetting>(), exception.statusCode);
            }
        }) == null) {
            showSettings(new ArrayList<PNSetting>(), 0);
        }
    }

    /**
     * Without settings, an empty one stands in for them and the adapter shows why instead.
     */
    private void showSettings(ArrayList<PNSetting> desktopSettings, int statusCode) {
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(getString(R.string.push_heading_helpdesk));
        if (desktopSettings.isEmpty()) {
            rows.add(new PNSetting());
        } else {
            rows.addAll(desktopSettings);
        }
        rows.add(getString(R.string.push_heading_community));
        rows.add(new CommunitySetting());
        adapter = new AdapterPushSettings(this, rows, statusCode, profileUser, feedListener);
        listSettings.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (events != null) {
            optionsService.setOptions(new BaseCallback<PNEvents>() {
                @Override
                public void onSuccess(PNEvents response) {
                }

                @Override
                public void onFailure(ServiceException exception) {
                    Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }, events.getEvents());
        }
    }

    /**
     * Community notifications live in the Community app: its store page, else its download page.
     */
    private final View.OnClickListener feedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Constants.FEED_PLAY_STORE));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.community_feed_url)));
            }
        }
    };
}
