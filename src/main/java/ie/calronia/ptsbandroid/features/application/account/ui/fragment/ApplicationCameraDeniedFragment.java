/*
 * Logs an analytics selection for each user action before acting on it. Back pops this screen off
 * the navigation stack, and the two buttons are wired in onCreateView. The settings launcher is
 * registered when the fragment object is built, and the screen view is logged on each resume. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.ApplicationCameraDeniedBinding;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Camera access denied screen. Offers to open the system settings or to exit.
 */
public final class ApplicationCameraDeniedFragment extends ApplicationBaseFragment {


	/**
	 * Set in onCreateView and cleared in onDestroyView; getBinding throws outside that window.
	 */
	private ApplicationCameraDeniedBinding _binding;

	private ApplicationCameraDeniedBinding getBinding() {
		Intrinsics.checkNotNull(_binding);
		return _binding;
	}

	/**
	 * Registered as a field initializer because the AndroidX result API requires registration
	 * before the fragment is created. Calling registerForActivityResult later, for example inside
	 * a click listener, throws.
	 */
	private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public final void onActivityResult(ActivityResult result) {
					// the result of the settings screen is ignored
				}
			});

	public final ActivityResultLauncher<Intent> getSettingsLauncher() {
		return settingsLauncher;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this._binding = ApplicationCameraDeniedBinding.inflate(inflater, container, false);

		setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_CAMERA_ACCESS_DENIED);

		ComponentActivity activity = requireActivity();

		// The callback is bound to the view lifecycle, so it is removed with the view. Popping
		// returns to whichever screen led here.
		activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);

				FragmentKt.findNavController(ApplicationCameraDeniedFragment.this).popBackStack();
			}
		});

		// opens the system settings
		getBinding().btOpenSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {

				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_OPEN_SETTINGS);

				// Launched through the registered launcher rather than startActivity, so the
				// return from settings is delivered to the callback above.
				getSettingsLauncher().launch(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		});
		// exit goes to the home screen
		getBinding().btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {

				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT);

				// Leaves the whole application flow, unlike back, which only pops this screen.
				PtsbBaseActivity.navigateToHomeScreen(requireActivity());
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

		// The screen view is logged on each resume, so coming back from the settings screen logs
		// another one.
		tracker.logScreenView(hostActivity, AnalyticsTracker.ScreenName.CA_CAMERA_ACCESS_DENIED, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);

	}
}
