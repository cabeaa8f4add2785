/*
 * Shows the biometric consent step of the account application. The user answers a yes/no question
 * and confirms, and the answer picks the next screen: selfie instructions for yes, or the
 * no-consent screen for no. Two text links open a how-to dialog and the consent information.
 * Confirm, back and the information link log an analytics selection before acting, while the
 * how-to link logs none. The view binding exists only between onCreateView and onDestroyView, and
 * back press is intercepted for as long as the view exists.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView;
import ie.calronia.ptsbandroid.databinding.ApplicationBiometricConsentBinding;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationBiometricConsentFragment extends ApplicationBaseFragment {


	/**
	 * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the view
	 * tree after the view is gone.
	 */
	private ApplicationBiometricConsentBinding _binding;

	/**
	 * Throws if called before onCreateView or after onDestroyView, so it may only be used while
	 * the view is alive.
	 */
	private ApplicationBiometricConsentBinding getBinding() {
		Intrinsics.checkNotNull(_binding);
		return _binding;
	}

	private final String BIOMETRIC_HOW_TO_TAG = "BIOMETRIC_HOW_TO_TAG";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this._binding = ApplicationBiometricConsentBinding.inflate(inflater, container, false);

		// The step is set before any listener can fire, so it is in place by the time a selection
		// is logged.
		setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_BIOMETRIC_CONSENT);

		getBinding().tvBiometricHowTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				DialogFragment howToFragment = new ApplicationBiometricHowToFragment();

				FragmentActivity hostActivity = requireActivity();

				// The dialog is shown on the activity's fragment manager, so it is not a child of
				// this fragment.
				howToFragment.show(hostActivity.getSupportFragmentManager(), BIOMETRIC_HOW_TO_TAG);
			}
		});

		getBinding().tvHowDataUsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_STEP_BIOMETRICS_HOW_DATA_USED);

				showBiometricConsentInfo();
			}
		});

		getBinding().tvConsentBiometricsAnswer.setAnswerChangeListener(new PtsbFieldYesNoView.AnswerChangeListener() {
			@Override
			public final void onAnswerChange(PtsbFieldYesNoView view, boolean answered) {

				// Confirm is enabled on any answer change, so it stays usable once the first
				// choice is made.
				Button confirmButton = getBinding().btConfirmConsent;

				confirmButton.setEnabled(true);
			}
		});

		getBinding().btConfirmConsent.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				PtsbFieldYesNoView yesNoView = getBinding().tvConsentBiometricsAnswer;

				Boolean answer = yesNoView.getAnswer();

				// True leads to selfie instructions and false to the no-consent screen, each
				// logged as a yes or no selection first.
				if (answer) {
					logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_YES);

					FragmentKt.findNavController(ApplicationBiometricConsentFragment.this)
							.navigate(ApplicationBiometricConsentFragmentDirections.Companion.actionApplicationBiometricConsentFragmentToApplicationSelfieInstructionsFragment());
				} else {
					logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_NO);

					FragmentKt.findNavController(ApplicationBiometricConsentFragment.this)
							.navigate(ApplicationBiometricConsentFragmentDirections.Companion.actionApplicationBiometricConsentFragmentToApplicationNoBiometricConsentFragment());
				}
			}
		});

		ComponentActivity activity = requireActivity();

		// The callback is tied to the view lifecycle owner, so it is dropped when the view is
		// destroyed. Because it is enabled from the start, it replaces the default back action
		// with the base fragment's showExitApplicationNotSaved.
		activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);

				showExitApplicationNotSaved();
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

		// The screen view is logged on each resume, including a return from a later screen, not
		// only once at creation.
		AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

		FragmentActivity hostActivity = requireActivity();

		tracker.logScreenView(hostActivity, AnalyticsTracker.ScreenName.CA_BIOMETRIC_CONSENT, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);

	}
}
