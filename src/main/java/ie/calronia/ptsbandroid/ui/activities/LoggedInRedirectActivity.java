package ie.calronia.ptsbandroid.ui.activities;

import android.content.Intent;

/**
 * A screen for logged-in users only. Logged in, it is set up by onLoggedInCreate; logged out, it
 * sends the user home to log in, naming itself so that login can come back to it.
 */
public abstract class LoggedInRedirectActivity extends LoggedInBaseActivity {

    @Override
    protected void onLoggedOut() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.ARG_LOGIN_REDIRECT, true);
        intent.putExtra("calling_activity_name", getClass().getName());
        startActivity(intent);
        finish();
    }
}
