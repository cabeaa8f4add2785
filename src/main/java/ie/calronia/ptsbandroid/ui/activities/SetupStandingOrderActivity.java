package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** The setup standing order screen: for now it shows its title. */
public class SetupStandingOrderActivity extends PtsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.welcome_menu_setup_standing_order);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
