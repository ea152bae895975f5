/*
 * Thin host for DeviceDetailsFragment. The intent's extras become the fragment's arguments. Back,
 * the home button and certificate retries are all forwarded to the fragment, which is found again
 * by its tag.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.belsanor.ui.fragments.DeviceDetailsFragment;

/**
 * Shows one device through DeviceDetailsFragment: the device comes as "arg_group_device", or from
 * outside as a QR link (a VIEW intent whose URI names the device), which the fragment reads from
 * this activity's intent.
 */
public class DeviceDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment under its tag,
        // so adding it again would create a second one.
        if (savedInstanceState == null) {
            DeviceDetailsFragment fragment = new DeviceDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, DeviceDetailsFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as back, so an edited device is returned
            // in the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After an edit the fragment finishes with the updated device as the result.
        getFragment().onBackPressed();
        // When the fragment has already finished the activity with its result, the default back is
        // skipped so the activity is not finished a second time.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void executeRequestAgain() {
        // The request to repeat after a certificate is trusted belongs to the fragment.
        getFragment().executeRequestAgain();
    }

    private DeviceDetailsFragment getFragment() {
        return (DeviceDetailsFragment) getSupportFragmentManager().findFragmentByTag(DeviceDetailsFragment.TAG);
    }
}
