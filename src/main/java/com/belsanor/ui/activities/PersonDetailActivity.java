package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.R;
import com.belsanor.ui.fragments.PersonDetailFragment;

/**
 * Hosts PersonDetailFragment for one person ("arg_person", "FETCH" from the intent); back hands
 * an uploaded photo's user back to the list first.
 */
public class PersonDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_detail_activity);

        if (savedInstanceState == null) {
            PersonDetailFragment fragment = new PersonDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.user_detail_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        PersonDetailFragment fragment =
                (PersonDetailFragment) getSupportFragmentManager().findFragmentById(R.id.user_detail_container);
        if (fragment != null) {
            fragment.onBackPressed();
        }
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }
}
