package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import ie.calronia.ptsbandroid.ui.fragments.LoginStepOneFragment;

/**
 * The login screen: step one (card number and password), then step two (PAN digits). The extra
 * "calling_activity_name" names the screen to open once logged in.
 */
public class LoginActivity extends PtsbBaseActivity {

    public static final String EXTRA_CALLING_ACTIVITY_NAME = "calling_activity_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        if (savedInstanceState == null) {
            LoginStepOneFragment fragment = new LoginStepOneFragment();
            fragment.setCallingActivityName(getIntent().getStringExtra(EXTRA_CALLING_ACTIVITY_NAME));
            setInitialFragment(fragment);
        }
    }
}
