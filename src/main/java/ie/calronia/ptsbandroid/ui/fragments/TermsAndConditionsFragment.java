/*
 * Shows the terms text given to newInstance. The accept button posts TermsAcceptedEvent on the
 * shared event bus, and the fragment neither records the acceptance nor closes itself. The text
 * travels in the arguments bundle, so it is there again when the fragment is re-created.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.bus.events.TermsAcceptedEvent;

/** Terms and conditions to read and accept; accepting posts TermsAcceptedEvent. */
public class TermsAndConditionsFragment extends PtsbBaseFragment {

    private static final String ARG_TERMS_TEXT = "TermsAndConditionsFragment.ARG_TERMS_TEXT";

    public static TermsAndConditionsFragment newInstance(String termsText) {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TERMS_TEXT, termsText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        ((TextView) view.findViewById(R.id.terms_text)).setText(requireArguments().getString(ARG_TERMS_TEXT));
        // Each tap posts a new event, so a double tap posts two; what accepting means is left to
        // the event's subscribers.
        view.findViewById(R.id.terms_accept).setOnClickListener(button -> EventBusHolder.getBus().post(new TermsAcceptedEvent()));
        return view;
    }
}
