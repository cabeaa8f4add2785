/*
 * Fills the footer holder's four view fields from its layout and wires both footer buttons to the
 * holder's onShowMoreClicked handler. Each lookup fails with an exception naming the field if the
 * id is missing from the layout.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class AccountDetailsAdapter$FooterViewHolder_ViewBinding implements Unbinder {
    public AccountDetailsAdapter$FooterViewHolder_ViewBinding(AccountDetailsAdapter.FooterViewHolder target, View source) {
        View view;
        target.mButtonShowMore = Utils.castView(view = Utils.findRequiredView(source, R.id.MoreTransactionsButton, "field 'mButtonShowMore' and method 'onShowMoreClicked'"), R.id.MoreTransactionsButton, "field 'mButtonShowMore'", ViewGroup.class);
        // DebouncingOnClickListener drops repeat clicks that arrive before the first one has been
        // handled, so a quick double tap sends one request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowMoreClicked(v);
            }
        });
        // The older-transactions button goes to the same handler, so either button asks for more
        // rows.
        target.mButtonShowOlder = Utils.castView(view = Utils.findRequiredView(source, R.id.ShowOlderTransactionsButton, "field 'mButtonShowOlder' and method 'onShowMoreClicked'"), R.id.ShowOlderTransactionsButton, "field 'mButtonShowOlder'", ViewGroup.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShowMoreClicked(v);
            }
        });
        // The two labels are plain lookups with no click handling.
        target.mTvNoMoreTransactions = Utils.findRequiredViewAsType(source, R.id.EndOfTransactionHistoryLabel, "field 'mTvNoMoreTransactions'", TextView.class);
        target.mTvNoTransactionsBeforeLoadMore = Utils.findRequiredViewAsType(source, R.id.NoTransactionHistoryLabel, "field 'mTvNoTransactionsBeforeLoadMore'", TextView.class);
    }

    /**
     * Nothing is released here: the listeners and fields set above stay on the holder after
     * unbind.
     */
    @Override
    public void unbind() {
    }
}
