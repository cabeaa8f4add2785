/*
 * Shows a dead-end screen of the account application. Its header, body text and button label come
 * from navigation arguments, and the body text can be turned into clickable links. The main text
 * also picks the analytics step and screen name: it is compared with two selfie-failure string
 * resources, once in onCreateView and again in onResume, so a caller that passes one of those
 * exact strings gets the matching analytics. The exit button and the back action both log an exit
 * selection and go to the home screen. Arguments are built from the fragment's bundle through
 * argsDelegate when getArgs is called.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.OnBackPressedDispatcherKt;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavArgsLazy;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.databinding.ApplicationCanNotProgressBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ApplicationCanNotProgressFragment extends ApplicationBaseFragment {


	private ApplicationCanNotProgressBinding _binding;

	private ApplicationCanNotProgressBinding getBinding() {
		Intrinsics.checkNotNull(_binding);
		return _binding;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this._binding = ApplicationCanNotProgressBinding.inflate(inflater, container, false);

		// For example, if the caller passed the out-of-retries message, the first branch matches
		// and the step is max selfie attempts. Any other text, including the default empty string,
		// falls through to unable to proceed.
		String str = getArgs().getMainText();


		if (Intrinsics.areEqual(str, getString(R.string.account_application_selfie_out_of_retries_message))) {

			setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_UNABLE_TO_PROGRESS_MAX_SELFIE_ATTEMPTS);

		} else if (Intrinsics.areEqual(str, getString(R.string.account_application_selfie_try_again_later_message))) {

			setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_UNABLE_TO_PROGRESS_TECH_ISSUE);

		} else {
			setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_UNABLE_TO_PROCEED);
		}

		TextView descriptionView = getBinding().tvDescription;

		// The text is set before the link handling below, which then styles and linkifies the text
		// already in the view.
		descriptionView.setText(getArgs().getMainText());

		// Defaults to true when the argument is absent, so links are on unless the caller turns
		// them off.
		if (getArgs().getMainTextLinks()) {
			TextView linkableDescription = getBinding().tvDescription;

			TextViewUtils.applyTextStyle(linkableDescription);

			TextView linkifiedDescription = getBinding().tvDescription;

			TextViewUtils.linkify(linkifiedDescription);

			TextView linkDescription = getBinding().tvDescription;

			linkDescription.setMovementMethod(new LinkClickMovementMethod() {
				@Override
				public void onLinkClick(String url) {
					// Every link in the text is logged as the same target; a phone number is
					// called, a web link opened.
					logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_ONLINE_BOOKER);

					// Any URL starting with "http", which also covers https, opens in a web view;
					// everything else is passed unchanged to callSupport on the host activity.
					if (url.startsWith("http")) {
						launchWebViewDirect(url);
					} else {
						getPtsbActivity().callSupport(url);
					}
				}
			});

		}

		// The header is optional; when it is null, the layout's own header text stays.
		if (getArgs().getHeaderText() != null) {
			TextView headerView = getBinding().tvHeader;

			headerView.setText(getArgs().getHeaderText());
		}


		// The button text is a string resource id and defaults to the exit application button
		// text.
		getBinding().btExit.setText(getArgs().getButtonText());


		getBinding().btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);

				PtsbBaseActivity.navigateToHomeScreen(requireActivity());
			}
		});

		ComponentActivity activity = requireActivity();

		OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();

		// adds the back callback, enabled
		OnBackPressedDispatcherKt.addCallback(onBackPressedDispatcher, getViewLifecycleOwner(), true, new ExitOnBackPressed());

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

		AnalyticsTracker.ScreenName screen;

		// Starts from the general screen name and overrides it only on an exact match with one of
		// the two selfie messages, mirroring the step choice in onCreateView.
		screen = AnalyticsTracker.ScreenName.CA_UNABLE_TO_PROCEED;

		if (Intrinsics.areEqual(getArgs().getMainText(), getString(R.string.account_application_selfie_out_of_retries_message))) {
			screen = AnalyticsTracker.ScreenName.CA_UNABLE_TO_PROGRESS_MAX_SELFIE_ATTEMPTS;
		} else if (Intrinsics.areEqual(getArgs().getMainText(), getString(R.string.account_application_selfie_try_again_later_message))) {
			screen = AnalyticsTracker.ScreenName.CA_UNABLE_TO_PROGRESS_TECH_ISSUE;
		}

		AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;

		FragmentActivity hostActivity = requireActivity();

		tracker.logScreenView(hostActivity, screen, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);

	}

	/**
	 * Supplies the arguments bundle to NavArgsLazy, which builds the args through their
	 * fromBundle. A fragment created without arguments fails here with IllegalStateException on
	 * the first getArgs call.
	 */
	private final NavArgsLazy<ApplicationCanNotProgressFragmentArgs> argsDelegate = new NavArgsLazy<ApplicationCanNotProgressFragmentArgs>(Reflection.getOrCreateKotlinClass(ApplicationCanNotProgressFragmentArgs.class), new Function0<Bundle>() {
		@Override
		public final Bundle invoke() {
			Bundle arguments = ApplicationCanNotProgressFragment.this.getArguments();
			if (arguments != null) {
				return arguments;
			}
			throw new IllegalStateException("Fragment " + ApplicationCanNotProgressFragment.this + " has null arguments");
		}
	});

	private ApplicationCanNotProgressFragmentArgs getArgs() {
		return argsDelegate.getValue();
	}

	// back press exits the application flow to the home screen
	final class ExitOnBackPressed extends Lambda implements Function1 {

		@Override
		public Object invoke(Object receiver) {
			invoke((OnBackPressedCallback) receiver);
			return Unit.INSTANCE;
		}

		public final void invoke(OnBackPressedCallback receiver) {
			logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_EXIT_APPLICATION);

			PtsbBaseActivity.navigateToHomeScreen(requireActivity());
		}

		ExitOnBackPressed() {
			super(1);
		}
	}
}
