package com.belsanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.belsanor.R;
import com.belsanor.ui.fragments.SearchContentFragment;

/**
 * Search from a list: shows the results of one kind (tickets or devices) for the text typed in
 * the list's search box. GeneralSearchActivity shows all kinds in tabs.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Kind of item searched, passed by the opening list as the "mode" extra.
     */
    public enum ModeSearch {
        TICKET, DEVICE, PEOPLE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_search_layout);

        String search = getIntent().getStringExtra("search");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(search);
        }
        ModeSearch mode = (ModeSearch) getIntent().getSerializableExtra("mode");
        // A recreated activity keeps the fragment the fragment manager restores.
        if (savedInstanceState == null && search != null && mode != null) {
            SearchContentFragment fragment = SearchContentFragment.newInstance(search, search,
                    SearchContentFragment.ModeSearch.valueOf(mode.name()));
            // A cloud list hands on its current filter, which the ticket search keeps to.
            fragment.getArguments().putString("filter", getIntent().getStringExtra("filter"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_content_fragment, fragment)
                    .commit();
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
}
