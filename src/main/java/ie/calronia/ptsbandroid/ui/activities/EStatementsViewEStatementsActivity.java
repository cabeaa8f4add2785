package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** One account's eStatements, given the statements, the account's label and an information text: for now it shows its title. */
public class EStatementsViewEStatementsActivity extends PtsbBaseActivity {

    public static final String EXTRA_ESTATEMENTS_LIST = "EStatementsViewEStatementsActivity.EXTRA_ESTATEMENTS_LIST";
    public static final String EXTRA_ACCOUNT_NAME = "EStatementsViewEStatementsActivity.EXTRA_ACCOUNT_NAME";
    public static final String EXTRA_INFO_TEXT = "EStatementsViewEStatementsActivity.EXTRA_INFO_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.estatements_view_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
