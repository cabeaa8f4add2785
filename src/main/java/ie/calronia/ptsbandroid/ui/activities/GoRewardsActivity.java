package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** The rewards screen: for now it shows its title. */
public class GoRewardsActivity extends PtsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.go_rewards_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
