/*
 * Shows standing orders as one-line text rows in a ListView. Each onResume asks StandingOrderApi
 * for the list, passing the current analytics screen, this screen's name and a request code. The
 * reply arrives on the Otto bus as a StandingOrderListEvent and is ignored unless it carries that
 * same code. A reply replaces the adapter and toggles the empty view.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import ie.calronia.api.models.StandingOrder;
import ie.calronia.api.models.events.StandingOrderListEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import network.api.client.services.StandingOrderApi;

/** The user's standing orders from the bank: to whom, how much and how often. */
public class StandingOrderListFragment extends PtsbBaseFragment {

    /**
     * Lets onStandingOrders pick out its own reply among StandingOrderListEvents posted on the
     * shared bus.
     */
    private static final int REQUEST_CODE_STANDING_ORDERS = 7440;

    private ListView list;
    private View empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_list, container, false);
        list = view.findViewById(R.id.payment_list);
        empty = view.findViewById(R.id.payment_list_empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked on every resume, so the list is fetched again each time the screen comes back.
        StandingOrderApi.getStandingOrders(AnalyticsTracker.getInstance().getCurrentScreen(),
                AnalyticsTracker.getInstance().getScreenName(getString(R.string.title_activity_standing_order_list)),
                REQUEST_CODE_STANDING_ORDERS);
    }

    @Subscribe
    public void onStandingOrders(StandingOrderListEvent event) {
        if (event.getRequestCode() != REQUEST_CODE_STANDING_ORDERS) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (StandingOrder order : event.getStandingOrders()) {
            // The frequency is lower-cased to read inside the row sentence; a null frequency
            // throws here.
            rows.add(getString(R.string.standing_order_row, order.getPayeeName(), order.getAmount(),
                    order.getFrequency().toLowerCase(), order.getStartDate()));
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        // An empty reply shows the empty view; one or more rows hide it.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
