/*
 * Builds a list dialog whose titles and bus events are collected side by side, so the tapped index
 * picks the event to post. The caller sets the option flags before showDialog, and the flags are
 * saved with the fragment state, so a recreated dialog rebuilds the same list.
 */
package ie.calronia.ptsbandroid.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nearform.ptsb.R;

import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.models.events.AccountDetailInfoClickedEvent;
import ie.calronia.ptsbandroid.models.events.DownloadClickedEvent;
import ie.calronia.ptsbandroid.models.events.GoRewardsClickedEvent;
import ie.calronia.ptsbandroid.models.events.ManageCardsClickedEvent;
import ie.calronia.ptsbandroid.models.events.PayBillClickedEvent;
import ie.calronia.ptsbandroid.models.events.PaySomeoneClickedEvent;
import ie.calronia.ptsbandroid.models.events.SearchFilterClickedEvent;
import ie.calronia.ptsbandroid.models.events.TransferBetweenAccountsClickedEvent;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * The More menu of an account's screen: download the transactions as CSV, search and account
 * info; a current account adds manage cards and rewards, and on a phone also its pay and transfer
 * shortcuts. A choice is posted on the bus for the screen.
 */
public class AccountDetailMoreDialog extends DialogFragment {

    /**
     * Both flags must be set before the dialog is created, because onCreateDialog reads them once
     * to build the items.
     */
    private boolean currentAccountOptions;
    private boolean phoneOptions;

    public void showCurrentAccountOptions() {
        currentAccountOptions = true;
    }

    public void showPhoneOptions() {
        phoneOptions = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without these, a recreated fragment would start with both flags false and show a shorter
        // menu.
        outState.putBoolean("currentAccountOptions", currentAccountOptions);
        outState.putBoolean("phoneOptions", phoneOptions);
    }

    public void showDialog(PtsbBaseActivity activity) {
        // Skips a second show while the dialog is already added, because adding an added fragment
        // to the manager again fails.
        if (!isAdded()) {
            show(activity.getSupportFragmentManager(), "AccountDetailMoreDialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentAccountOptions = savedInstanceState.getBoolean("currentAccountOptions");
            phoneOptions = savedInstanceState.getBoolean("phoneOptions");
        }
        // Each add call puts a title and its event at the same index. With both flags set there
        // are eight items, and tapping the last one (index 7) posts
        // TransferBetweenAccountsClickedEvent.
        List<String> items = new ArrayList<>();
        List<Object> events = new ArrayList<>();
        add(items, events, R.string.account_details_more_download, new DownloadClickedEvent());
        add(items, events, R.string.account_details_more_search, new SearchFilterClickedEvent());
        add(items, events, R.string.account_details_more_info, new AccountDetailInfoClickedEvent());
        if (currentAccountOptions) {
            add(items, events, R.string.account_details_more_manage_cards, new ManageCardsClickedEvent());
            add(items, events, R.string.account_details_more_rewards, new GoRewardsClickedEvent());
        }
        if (phoneOptions) {
            add(items, events, R.string.account_details_pay_bill, new PayBillClickedEvent());
            add(items, events, R.string.account_details_pay_someone, new PaySomeoneClickedEvent());
            add(items, events, R.string.account_details_transfer, new TransferBetweenAccountsClickedEvent());
        }
        // Each event object is made once per dialog build, and the list dialog closes itself after
        // a tap.
        return new AlertDialog.Builder(requireContext())
                .setItems(items.toArray(new String[0]), (dialog, which) -> EventBusHolder.getBus().post(events.get(which)))
                .create();
    }

    /**
     * The title string is resolved at once, so this needs the fragment to be attached to a
     * context.
     */
    private void add(List<String> items, List<Object> events, int title, Object event) {
        items.add(getString(title));
        events.add(event);
    }
}
