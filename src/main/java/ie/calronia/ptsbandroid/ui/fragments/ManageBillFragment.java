/*
 * Shows one bill taken from the arguments and opens the pay screen for it. Deleting takes three
 * steps: the delete button shows a confirm dialog tagged RESULT_DELETE, handleResult sends the
 * delete request, and the bank's reply on the event bus closes the screen. The bill read in
 * onCreateView is used by all of these steps.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import ie.calronia.api.models.BillTransferAccount;
import ie.calronia.api.models.events.StringOnlyResponseEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.ui.activities.ManageBillActivity;
import ie.calronia.ptsbandroid.ui.activities.PayBillActivity;
import ie.calronia.ptsbandroid.ui.dialogs.ActionCancelDialog;
import network.api.client.services.BillApi;

/** One bill payee: pay it, or delete it once the user confirms. */
public class ManageBillFragment extends PtsbBaseFragment {

    /** The result of the delete confirmation. */
    private static final int RESULT_DELETE = 7470;
    /**
     * Tags the delete request so onDeleted can pick its reply out of the other responses posted on
     * the shared bus.
     */
    private static final int REQUEST_CODE_DELETE = 7471;

    private BillTransferAccount bill;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_bill, container, false);
        // requireArguments throws if the fragment has no arguments, and the bill must be in them
        // or the next line fails on null.
        bill = requireArguments().getParcelable(ManageBillActivity.EXTRA_BILL_TRANSFER_ACCOUNT);
        ((TextView) view.findViewById(R.id.bill_name)).setText(bill.getName());
        ((TextView) view.findViewById(R.id.bill_reference)).setText(bill.getReference());
        view.findViewById(R.id.bill_pay).setOnClickListener(button -> startActivity(
                new Intent(getContext(), PayBillActivity.class).putExtra(PayBillActivity.EXTRA_SELECTED_BILL, bill)));
        view.findViewById(R.id.bill_delete).setOnClickListener(button -> ActionCancelDialog.newInstance(
                getString(R.string.bill_delete), getString(R.string.bill_delete_question, bill.getName()),
                getString(R.string.bill_delete), getString(R.string.cancel), RESULT_DELETE).show(getParentFragmentManager(), "delete_bill"));
        return view;
    }

    /** A dialog's result, handed on by the activity: the confirmed delete goes to the bank. */
    public void handleResult(int result) {
        if (result == RESULT_DELETE) {
            BillApi.deleteBill(AnalyticsTracker.getInstance().getCurrentScreen(),
                    AnalyticsTracker.getInstance().getScreenName(getString(R.string.title_activity_manage_bill)), bill, REQUEST_CODE_DELETE);
        }
    }

    @Subscribe
    public void onDeleted(StringOnlyResponseEvent event) {
        if (event.getRequestCode() == REQUEST_CODE_DELETE) {
            // Leaves the screen only for this request's reply. The event arrives only while the
            // fragment is resumed, because the base class registers it on the bus in onResume and
            // unregisters it in onPause.
            requireActivity().onBackPressed();
        }
    }
}
