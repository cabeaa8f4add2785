package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** The account information screen: for now it shows its title. */
public class AccountDetailInfoActivity extends PtsbBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.account_detail_info_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
