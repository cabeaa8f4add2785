package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** Signs more accounts up for eStatements, given the accounts and their sign-up state: for now it shows its title. */
public class EStatementsRegisterActivity extends PtsbBaseActivity {

    public static final String EXTRA_ACCOUNT_SUMMARY_LIST = "EStatementsRegisterActivity.EXTRA_ACCOUNT_SUMMARY_LIST";
    public static final String EXTRA_ACCOUNT_INFO_LIST = "EStatementsRegisterActivity.EXTRA_ACCOUNT_INFO_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.estatements_register_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
