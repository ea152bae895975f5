/*
 * Shows the search screen. It reports a "/globalSearch" page view, sets up a toolbar with an up
 * button, and, on first creation only, places a SearchTabsFragment carrying the intent's search
 * text into the content container.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.ui.fragments.SearchTabsFragment;

public class GeneralSearchActivity extends BaseActivity {
    /**
     * Intent extra key that callers must set. If it is absent, no fragment is added and the
     * container stays empty.
     */
    public static final java.lang.String SEARCH_STRING = "searchString";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_search_layout);

        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/globalSearch");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Search");
        }
        // After recreation the fragment manager restores the existing fragment, so this check
        // keeps it from being replaced by a fresh one.
        if (savedInstanceState == null) {
            String search = getIntent().getStringExtra(SEARCH_STRING);
            if (search != null) {
                //adding initial fragments
                Bundle args = new Bundle();
                // Forwarded under the key "search", which differs from the intent key
                // "searchString".
                args.putString("search", search);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SearchTabsFragment fragment = new SearchTabsFragment();
                fragment.setArguments(args);
                ft.replace(R.id.search_content_fragment, fragment);
                ft.commit();
            }
        }
    }
}
