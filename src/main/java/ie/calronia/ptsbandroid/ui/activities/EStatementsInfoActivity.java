package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** What eStatements are and how to sign up, given the accounts and their sign-up state: for now it shows its title. */
public class EStatementsInfoActivity extends PtsbBaseActivity {

    public static final String EXTRA_ACCOUNT_SUMMARY_LIST = "EStatementsInfoActivity.EXTRA_ACCOUNT_SUMMARY_LIST";
    public static final String EXTRA_ACCOUNT_INFO_LIST = "EStatementsInfoActivity.EXTRA_ACCOUNT_INFO_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.estatements_info_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
