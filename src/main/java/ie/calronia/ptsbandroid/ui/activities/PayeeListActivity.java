package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** The payee list: for now it shows its title. */
public class PayeeListActivity extends PtsbBaseActivity {

    /** The payee picked, a PayeeListItem, in the result (the same key as BillListActivity's). */
    public static final String EXTRA_SELECTED_ACCOUNT = "PayeeListActivity.EXTRA_SELECTED_ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.title_activity_payee_list);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
