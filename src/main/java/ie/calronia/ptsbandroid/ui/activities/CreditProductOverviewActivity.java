/*
 * Opens the credit products overview through launchActivity, which puts the showApplications flag
 * in the intent. onCreate reads that flag back to choose the title, so the flag only affects the
 * title.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nearform.ptsb.R;

/** The credit products overview: for now it shows its title. */
public class CreditProductOverviewActivity extends PtsbBaseActivity {

    public static final String EXTRA_SHOW_APPLICATIONS = "CreditProductOverviewActivity.EXTRA_SHOW_APPLICATIONS";

    /** Opens the overview; showApplications opens it on the user's applications. */
    public static void launchActivity(Context context, boolean showApplications) {
        Intent intent = new Intent(context, CreditProductOverviewActivity.class);
        intent.putExtra(EXTRA_SHOW_APPLICATIONS, showApplications);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        // A launch without the extra reads false and so shows the credit card title; true shows my
        // applications.
        setTitle(getIntent().getBooleanExtra(EXTRA_SHOW_APPLICATIONS, false) ? R.string.my_applications : R.string.welcome_menu_credit_card);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
