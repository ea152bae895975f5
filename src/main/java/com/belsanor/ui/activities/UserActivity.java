package com.belsanor.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belsanor.R;
import com.belsanor.ui.fragments.UsersFragment;

/**
 * Shows one department's users (UsersFragment with "arg_department"); on split screens the chosen
 * person's PersonDetailFragment sits beside the list in R.id.detail_fragment.
 */
public class UserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);
        findViewById(R.id.detail_fragment).setVisibility(shouldShowSplitViewMode() ? View.VISIBLE : View.GONE);

        if (savedInstanceState == null) {
            UsersFragment fragment = new UsersFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
