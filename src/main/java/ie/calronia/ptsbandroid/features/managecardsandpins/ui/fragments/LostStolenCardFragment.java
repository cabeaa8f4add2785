/*
 * Shows advice for a lost or stolen card and offers two ways to call support. Tapping a phone
 * number linked in the message dials the tapped number, and pressing the call button dials a fixed
 * number from string resources. Both routes reach the host activity's callSupport through
 * activityOf. Each resume logs a screen view for analytics, and view setup also sets the activity
 * title.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for information about dealing with a lost or stolen card, with an option to call via
 * button or by phone number link
 */

public final class LostStolenCardFragment extends PtsbBaseFragment {

    private TextView tvMessage;
    private Button btnCall;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lost_stolen_card, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireNonNull throws if the fragment has no activity at this point, rather than handing
        // null to the tracker.
        AnalyticsTracker.INSTANCE.logScreenView(
                Objects.requireNonNull(getActivity()),
                AnalyticsTracker.ScreenName.LOST_STOLEN_CARD,
                AnalyticsTracker.ScreenClass.MANAGE_CARDS
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        // The title is set only when an activity is attached; a detached fragment skips it without
        // error.
        if (activity != null) {
            activity.setTitle(R.string.lost_stolen_card_title);
        }

        //initialise views
        tvMessage = view.findViewById(R.id.tv_message);
        TextViewUtils.applyTextStyle(tvMessage);
        // Links are created first, then the custom movement method turns a tap on one of them into
        // an onLinkClick call with the tapped value.
        TextViewUtils.linkify(tvMessage);
        tvMessage.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public void onLinkClick(@NotNull String number) {
                activityOf(LostStolenCardFragment.this).callSupport(number);
            }
        });
        btnCall = view.findViewById(R.id.btn_call);
        btnCall.setOnClickListener(view1 -> {
            activityOf(LostStolenCardFragment.this).callSupport(getString(R.string.help_information_lost_stolen_card_number));
        });
    }

    /**
     * Returns the activity associated with the fragment
     *
     * @return PtsbBaseActivity
     */
    public static PtsbBaseActivity activityOf(LostStolenCardFragment fragment) {
        // Static helper used by both listeners; it returns the base fragment's PtsbBaseActivity,
        // on which callSupport is called.
        return fragment.getPtsbActivity();
    }
}
