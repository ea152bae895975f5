package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belsanor.R;
import com.belsanor.db.Persistence;

/**
 * First-run screen: Log In opens the help desk login, Sign Up the cloud sign-up; either one marks
 * the welcome as seen.
 */
public class Welcome extends BaseActivity {

    @BindView(R.id.btnLogin)
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnLogin)
    public void loginPressed(View view) {
        open(new Intent(this, HelpDeskLogin.class).putExtra("isFromWelcome", true));
    }

    @OnClick(R.id.btnSignUp)
    public void signUpClicked(View view) {
        open(new Intent(this, CloudSignUp.class).putExtra("isFromSignUp", true));
    }

    private void open(Intent intent) {
        new Persistence(this).storeWelcomeAcknowledged();
        startActivity(intent);
    }
}
