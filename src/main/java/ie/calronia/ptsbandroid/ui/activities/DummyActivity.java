package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;

import com.nearform.ptsb.R;

/** Shows only an action bar with the title it is given in "DummyActivity.TITLE_EXTRA". */
public class DummyActivity extends PtsbBaseActivity {

    public static final String TITLE_EXTRA = "DummyActivity.TITLE_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(getIntent().getStringExtra(TITLE_EXTRA));
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
