package ie.calronia.ptsbandroid.ui.activities.sca;

import android.os.Bundle;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/** Opens an SCA consent from its "signedPayload": for now it shows its title. */
public class ScaConsentInfoLoadingActivity extends PtsbBaseActivity {

    public static final String EXTRA_SIGNED_PAYLOAD = "signedPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_plain);
        setTitle(R.string.sca_consent_title);
        setupDrawerWithHomeButton(HomeButtonState.BACK);
    }
}
