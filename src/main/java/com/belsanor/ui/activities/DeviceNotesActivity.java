/*
 * Shows one device's notes by hosting DevicesNotesFragment in the fragment_devices_notes
 * container, giving it the intent's "DEVICE" extra as its arguments. A retry request is passed on
 * to that fragment so it reloads the notes.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.R;
import com.belsanor.ui.fragments.DevicesNotesFragment;

/**
 * Screen for Devices Notes
 */
public class DeviceNotesActivity extends BaseActivity {

    /* --------------------------------------------------------------------- */
    //region Override methods
    /* --------------------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_devices_notes);

        Bundle bundle = new Bundle();
        bundle.putParcelable("DEVICE", getIntent().getParcelableExtra("DEVICE"));

        DevicesNotesFragment fragment = new DevicesNotesFragment();
        fragment.setArguments(bundle);

        // Adds a new fragment only on first creation; on recreation the manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_devices_notes, fragment).commit();
        }
    }

    //endregion
    /* --------------------------------------------------------------------- */
    //region Request methods
    /* --------------------------------------------------------------------- */

    @Override
    public void executeRequestAgain() {
        super.executeRequestAgain();
        // Looks the fragment up by container id, so after recreation it finds the instance the
        // manager restored, not the one built in onCreate.
        DevicesNotesFragment fragment = (DevicesNotesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_devices_notes);
        fragment.executeRequestCallForDeviceNotes();
    }

    //endregion
    /* --------------------------------------------------------------------- */
}
