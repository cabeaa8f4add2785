package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** The search and filter screen of an account's transactions: for now it shows its title. */
public class FilterAccountActivity extends PtsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.account_filter_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
