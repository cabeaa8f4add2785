/*
 * Reads a payee's name, IBAN, BIC and reference, normalises them, requires the name and IBAN, and
 * starts the review screen with an add-payee request and the rows to show. When the review returns
 * OK with a selected account, that intent becomes this activity's result and the activity closes.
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

import ie.calronia.api.models.requests.AddPayeeRequest;
import ie.calronia.ptsbandroid.ui.activities.PayeeListActivity;
import ie.calronia.ptsbandroid.ui.activities.ReviewConfirmationActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupThirdPartyPayeeActivity;

/**
 * A new payee's details. Next opens the review, where the bank's texted code confirms the payee.
 * Opened from a transfer (EXTRA_IS_CALLED_BY_TRANSFER), the new payee goes back to that transfer.
 */
public class SetupThirdPartyPayeeFragment extends PtsbBaseFragment {

    private static final int REQUEST_CODE_REVIEW = 7430;

    private EditText name;
    private EditText iban;
    private EditText bic;
    private EditText reference;

    public static SetupThirdPartyPayeeFragment newInstance() {
        return new SetupThirdPartyPayeeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_third_party_payee, container, false);
        name = view.findViewById(R.id.payee_name);
        iban = view.findViewById(R.id.payee_iban);
        bic = view.findViewById(R.id.payee_bic);
        reference = view.findViewById(R.id.payee_reference);
        view.findViewById(R.id.payee_next).setOnClickListener(button -> review());
        return view;
    }

    private void review() {
        String payeeName = name.getText().toString().trim();
        // All spaces are removed, not just trimmed, and letters are uppercased: "ie12 ab34 5678"
        // becomes "IE12AB345678".
        String payeeIban = iban.getText().toString().replace(" ", "").toUpperCase();
        // The BIC is trimmed and uppercased but not required, so an empty BIC goes into the
        // request as an empty string.
        String payeeBic = bic.getText().toString().trim().toUpperCase();
        // Checks the name before the IBAN and marks only the first empty field, with that field's
        // row label as the error text. For example, name "Ann" with an empty IBAN marks the IBAN.
        if (payeeName.isEmpty() || payeeIban.isEmpty()) {
            (payeeName.isEmpty() ? name : iban).setError(getString(payeeName.isEmpty() ? R.string.review_row_name : R.string.review_row_iban));
            return;
        }
        // The reference is optional and is read only after the required fields pass.
        String payeeReference = reference.getText().toString().trim();
        boolean calledByTransfer = getArguments() != null
                && getArguments().getBoolean(SetupThirdPartyPayeeActivity.EXTRA_IS_CALLED_BY_TRANSFER, false);
        // The four labels and four values are paired by position in the order name, IBAN, BIC,
        // reference, using the values as normalised above.
        Intent intent = ReviewConfirmationActivity.reviewIntent(getContext(),
                new AddPayeeRequest(payeeName, payeeIban, payeeBic, payeeReference, null),
                Arrays.asList(getString(R.string.review_row_name), getString(R.string.review_row_iban),
                        getString(R.string.review_row_bic), getString(R.string.review_row_reference)),
                Arrays.asList(payeeName, payeeIban, payeeBic, payeeReference), R.string.review_button_add,
                R.string.review_payee_success_title, R.string.review_payee_success_message, R.string.review_payee_fail_message)
                .putExtra(ReviewConfirmationActivity.EXTRA_TRANSFER_DESTINATION_RES_ID, R.string.review_destination_payee)
                .putExtra(ReviewConfirmationActivity.EXTRA_IS_CALLED_BY_TRANSFER, calledByTransfer)
                .putExtra(ReviewConfirmationActivity.EXTRA_DISPLAY_TRANSFER_FLOW_CONTINUE_BUTTON, R.string.review_continue);
        startActivityForResult(intent, REQUEST_CODE_REVIEW);
    }

    /** In the transfer flow the new payee (a PayeeListItem) goes back to the transfer that asked for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK, data and the selected-account extra; anything else, such as backing out
        // of the review, leaves this screen open.
        if (requestCode == REQUEST_CODE_REVIEW && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(PayeeListActivity.EXTRA_SELECTED_ACCOUNT)) {
            requireActivity().setResult(Activity.RESULT_OK, data);
            // Finishing right after setResult delivers the review's intent, unchanged, to the
            // screen that started this one.
            requireActivity().finish();
        }
    }
}
