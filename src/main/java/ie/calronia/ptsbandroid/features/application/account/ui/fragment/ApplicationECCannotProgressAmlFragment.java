/*
 * Shows a dead-end screen when an existing-customer application cannot continue. The draft's
 * reviewed flag picks one of two messages. The back button and the go-home button both go to the
 * home screen. Links in the message are passed to the activity's callSupport.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.databinding.ApplicationEcCannotProgressAmlBinding;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import java.util.Objects;

public final class ApplicationECCannotProgressAmlFragment extends ApplicationBaseFragment {

    private ApplicationEcCannotProgressAmlBinding _binding;

    private ApplicationEcCannotProgressAmlBinding getBinding() {
        return Objects.requireNonNull(_binding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _binding = ApplicationEcCannotProgressAmlBinding.inflate(inflater, container, false);
        // Back goes to the home screen instead of to the previous step, the same as the button
        // below.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                PtsbBaseActivity.navigateToHomeScreen(requireActivity());
            }
        });

        getBinding().btnGoHome.setOnClickListener(v -> PtsbBaseActivity.navigateToHomeScreen(requireActivity()));

        final ApplicationDraft draft = Objects.requireNonNull(ApplicationDraft.Companion.getCurrent());
        final TextView textView = getBinding().tvMessage;
        // A reviewed draft shows the holds message and an unreviewed one shows the non-AML
        // message. A missing draft throws before either is shown.
        textView.setText(draft.isReviewed() ? getString(R.string.account_application_ec_cannot_progress_with_holds_message) : getString(R.string.account_application_ec_cannot_progress_non_aml_message));

        TextViewUtils.applyTextStyle(textView);
        TextViewUtils.linkify(textView);

        // The custom movement method passes each tapped link's string to callSupport rather than
        // opening it directly.
        textView.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public void onLinkClick(final String link) {
                getPtsbActivity().callSupport(link);
            }
        });
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _binding = null;
    }
}
