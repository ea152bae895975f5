/*
 * Shows the static about layout on top of BaseActivity's common dialogs and helpers.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.R;

/**
 * Acknowledgements: the libraries the app is built with, read from a plain string resource.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
