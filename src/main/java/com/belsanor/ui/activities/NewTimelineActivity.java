package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.belsanor.cache.Cache;
import com.belsanor.models.ProfileUser;
import com.belsanor.ui.fragments.DeviceDetailsFragment;
import com.belsanor.ui.fragments.GroupsInventoryFragment;
import com.belsanor.ui.fragments.TimelineFragment;

/**
 * The timeline screen, hosting TimelineFragment: the inventory's timeline (the "group" extra), or
 * one device's ("IS_DEVICE_TIMELINE" with the device under DeviceDetailsFragment.DEVICE_ARG).
 * Opened from the widget as TimeLineActivity, it shows the widget's profile ("profileUser").
 * com.belsanor.TimeLineActivity is its older twin.
 */
public class NewTimelineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        ProfileUser profileUser = intent.getParcelableExtra("profileUser");
        if (profileUser != null) {
            Cache.setCurrentUser(profileUser);
        }
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Timeline");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            // TimelineFragment reads the device and the group under other names than its openers.
            Bundle args = new Bundle();
            args.putBoolean("IS_DEVICE_TIMELINE", intent.getBooleanExtra("IS_DEVICE_TIMELINE", false));
            args.putParcelable("DEVICE", intent.getParcelableExtra(DeviceDetailsFragment.DEVICE_ARG));
            args.putParcelable("arg_group_device", intent.getParcelableExtra(GroupsInventoryFragment.PARAM_GROUP));
            args.putBoolean("fromWidget", intent.getBooleanExtra("fromWidget", this instanceof TimeLineActivity));
            TimelineFragment fragment = new TimelineFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TimelineFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void executeRequestAgain() {
        ((TimelineFragment) getSupportFragmentManager().findFragmentByTag(TimelineFragment.TAG)).executeRequestAgain();
    }
}
