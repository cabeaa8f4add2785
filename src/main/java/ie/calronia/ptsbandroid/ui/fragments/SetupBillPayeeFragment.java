/*
 * Collects a biller name and a reference, checks that both are filled, then starts the review
 * screen with an add-bill request and the rows to show. A missing field shows an alert, and its
 * result comes back through handleIntResult to focus that field. When the review returns a
 * selected account, it is passed on as this activity's result.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nearform.ptsb.R;

import java.util.Arrays;

import ie.calronia.api.models.requests.AddBillRequest;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.activities.BillListActivity;
import ie.calronia.ptsbandroid.ui.activities.ReviewConfirmationActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupBillPayeeActivity;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;

/**
 * A new bill payee: the biller and the user's reference with them. Next opens the review, where
 * the texted code confirms it; from a transfer (EXTRA_IS_CALLED_BY_TRANSFER) the new bill goes
 * back to that transfer.
 */
public class SetupBillPayeeFragment extends PtsbBaseFragment {

    /**
     * Matches the review screen's result to this request in onActivityResult.
     */
    private static final int REQUEST_CODE_REVIEW = 7460;
    /** The result of the alert that a field is missing: the field then takes the focus. */
    private static final int RESULT_FIELD_MISSING = 7461;

    private EditText billerName;
    private EditText reference;

    public static SetupBillPayeeFragment newInstance() {
        return new SetupBillPayeeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_bill_payee, container, false);
        billerName = view.findViewById(R.id.bill_biller_name);
        reference = view.findViewById(R.id.bill_reference);
        view.findViewById(R.id.bill_next).setOnClickListener(button -> review());
        return view;
    }

    /** A dialog's result, handed on by the activity. */
    public void handleIntResult(IntResultEvent event) {
        // Focuses the first empty field, biller before reference. For example, an empty biller
        // with reference "123" focuses the biller; if both are filled by now, the reference takes
        // the focus.
        if (event.getResult() == RESULT_FIELD_MISSING) {
            (billerName.getText().toString().trim().isEmpty() ? billerName : reference).requestFocus();
        }
    }

    private void review() {
        // Both values are trimmed, so input made only of spaces counts as missing.
        String biller = billerName.getText().toString().trim();
        String billReference = reference.getText().toString().trim();
        if (biller.isEmpty() || billReference.isEmpty()) {
            AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, getString(R.string.title_activity_add_bill),
                    getString(R.string.bill_fields_missing), RESULT_FIELD_MISSING).show(getParentFragmentManager(), "bill_fields");
            return;
        }
        // With no arguments, as newInstance leaves it, the flag is false and the review runs
        // outside the transfer flow.
        boolean calledByTransfer = getArguments() != null
                && getArguments().getBoolean(SetupBillPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER, false);
        // Labels and values are paired by position: the reference label goes with the reference
        // and the biller hint with the biller name.
        Intent intent = ReviewConfirmationActivity.reviewIntent(getContext(), new AddBillRequest(biller, billReference, null),
                Arrays.asList(getString(R.string.review_row_reference), getString(R.string.bill_biller_hint)),
                Arrays.asList(billReference, biller), R.string.review_button_add, R.string.review_bill_success_title,
                R.string.review_bill_success_message, R.string.review_bill_fail_message)
                .putExtra(ReviewConfirmationActivity.EXTRA_TRANSFER_DESTINATION_RES_ID, R.string.review_destination_bill)
                .putExtra(ReviewConfirmationActivity.EXTRA_IS_CALLED_BY_TRANSFER, calledByTransfer)
                .putExtra(ReviewConfirmationActivity.EXTRA_DISPLAY_TRANSFER_FLOW_CONTINUE_BUTTON, R.string.review_continue);
        // Started from the fragment, so the review's result comes back to this fragment's
        // onActivityResult under REQUEST_CODE_REVIEW.
        startActivityForResult(intent, REQUEST_CODE_REVIEW);
    }

    /** In the transfer flow the new bill goes back to the transfer that asked for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome (cancel, no data, or a result without a selected account) leaves this
        // screen open.
        if (requestCode == REQUEST_CODE_REVIEW && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(BillListActivity.EXTRA_SELECTED_ACCOUNT)) {
            // The review's intent is handed on whole, so the caller reads the same extras.
            requireActivity().setResult(Activity.RESULT_OK, data);
            requireActivity().finish();
        }
    }
}
