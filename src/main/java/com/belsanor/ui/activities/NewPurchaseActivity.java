package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.ui.fragments.NewPurchaseFragment;

/**
 * Hosts NewPurchaseFragment, with this activity's extras ("TICKET_DETAIL": the ticket) as its
 * arguments; the fragment finishes it with RESULT_FIRST_USER once the purchase is stored.
 */
public class NewPurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            NewPurchaseFragment fragment = new NewPurchaseFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
