package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** The help information screen: for now it shows its title. */
public class HelpAndInformationActivity extends PtsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.welcome_menu_help_information);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
