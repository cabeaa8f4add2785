/*
 * Lists the user's accounts so one can be picked. newInstance packs the choices into the
 * arguments, onResume asks the bank for account summaries, and onAccounts filters them into the
 * list. A tap posts an AccountSelectedEvent on the bus. The accounts list and the row labels are
 * filled together, so a row's position is also its index in accounts.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.events.bus.EventBusHolder;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.events.AccountSummaryListEvent;
import ie.calronia.api.services.AccountsApi;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.bus.events.AccountSelectedEvent;

/**
 * Picks one of the user's accounts: to pay from (isSource: current and deposit accounts) or to pay
 * into (those and the Visa card). The account filterMatchAccount names (the other side of a
 * transfer) is left out; the selected one is checked; an empty list says emptyMessage.
 */
public class SelectAccountFragment extends PtsbBaseFragment {

    /** What the account is picked for. */
    public enum ServiceType {
        INTERNAL_TRANSFER
    }

    private static final int REQUEST_CODE_ACCOUNTS = 7480;

    private final ArrayList<AccountSummary> accounts = new ArrayList<>();
    private ListView list;
    private TextView empty;

    /** flag: its callers pass false, and nothing here depends on it. filterAccounts is not used either. */
    public static SelectAccountFragment newInstance(boolean flag, boolean isSource, String selectedAccount, ServiceType serviceType,
                                                    String filterAccounts, String filterMatchAccount, String emptyMessage) {
        SelectAccountFragment fragment = new SelectAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSource", isSource);
        args.putString("selectedAccount", selectedAccount);
        args.putSerializable("serviceType", serviceType);
        args.putString("filterMatchAccount", filterMatchAccount);
        args.putString("emptyMessage", emptyMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_list, container, false);
        list = view.findViewById(R.id.payment_list);
        empty = view.findViewById(R.id.payment_list_empty);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Sends the tapped account together with the whole filtered list. accounts is read at tap
        // time, so the listener sees the latest rebuild.
        list.setOnItemClickListener((parent, row, position, id) ->
                EventBusHolder.getBus().post(new AccountSelectedEvent(accounts.get(position), accounts)));
        return view;
    }

    @Override
    public void onResume() {
        // super.onResume puts the fragment on the bus before the request goes out, so the reply
        // can reach onAccounts. The request repeats on each resume.
        super.onResume();
        AccountsApi.getAccountSummaries(AnalyticsTracker.getInstance().getCurrentScreen(),
                AnalyticsTracker.getInstance().getScreenName(getString(R.string.select_account_title)), REQUEST_CODE_ACCOUNTS);
    }

    @Subscribe
    public void onAccounts(AccountSummaryListEvent event) {
        // Replies to other screens' requests share the bus, so only this fragment's request code
        // is handled.
        if (event.getRequestCode() != REQUEST_CODE_ACCOUNTS) {
            return;
        }
        Bundle args = requireArguments();
        // Cleared first, so a second reply replaces the rows rather than adding to them.
        accounts.clear();
        List<String> names = new ArrayList<>();
        for (AccountSummary account : event.getAccountSummaries()) {
            // A source pick (isSource true) keeps only ACTIVE accounts; a destination pick also
            // keeps VISA; any other type is dropped.
            boolean payable = account.getAccountType() == AccountSummary.AccountType.ACTIVE
                    || (!args.getBoolean("isSource") && account.getAccountType() == AccountSummary.AccountType.VISA);
            // A null filterMatchAccount matches nothing, so no account is left out.
            if (payable && !account.getAccountNumber().equals(args.getString("filterMatchAccount"))) {
                accounts.add(account);
                // An account named Savings ending in 1234 shows as "Savings ~1234".
                names.add(account.getName() + " ~" + account.getLast4Digits());
            }
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < accounts.size(); i++) {
            // Checks the row whose number equals selectedAccount and unchecks the rest; with a
            // null selectedAccount no row is checked.
            list.setItemChecked(i, accounts.get(i).getAccountNumber().equals(args.getString("selectedAccount")));
        }
        // Without emptyMessage, the layout's own text for the empty view stays.
        if (args.getString("emptyMessage") != null) {
            empty.setText(args.getString("emptyMessage"));
        }
        empty.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
