/*
 * Shows the screen for applicants who cannot log in, offering a call-us button. That button logs a
 * selection and passes the support number from a string resource to the host activity's
 * callSupport, while back logs a selection and navigates up. The binding lives between
 * onCreateView and onDestroyView, and the screen view is logged on each resume.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.view.PtsbTextView;
import ie.calronia.ptsbandroid.databinding.ApplicationCantLoginBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationCantLoginFragment extends ApplicationBaseFragment {


	private ApplicationCantLoginBinding _binding;

	private ApplicationCantLoginBinding getBinding() {
		Intrinsics.checkNotNull(_binding);
		return _binding;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_binding = ApplicationCantLoginBinding.inflate(inflater, container, false);

		setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CANT_LOGIN_CALL_US);

		ComponentActivity activity = requireActivity();

		// The callback is tied to the view lifecycle owner. navigateUp moves to the previous
		// destination as the navigation graph defines it, rather than leaving the application
		// flow.
		activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);

				FragmentKt.findNavController(ApplicationCantLoginFragment.this).navigateUp();
			}
		});

		PtsbTextView descriptionView = getBinding().tvCantLoginDescription;

		// Only the shared text style is applied; no link handler is attached to this description.
		TextViewUtils.applyTextStyle(descriptionView);

		getBinding().btCallUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_CALL_US);

				// The number is read from resources at click time and passed to callSupport on the
				// host activity.
				getPtsbActivity().callSupport(getString(R.string.current_account_open_new_phone_number));
			}
		});

		return getBinding().getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		this._binding = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

		FragmentActivity hostActivity = requireActivity();

		// The screen view is logged on each resume rather than once at creation.
		tracker.logScreenView(hostActivity, AnalyticsTracker.ScreenName.CA_CANT_LOGIN_CALL_US, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);

	}
}
