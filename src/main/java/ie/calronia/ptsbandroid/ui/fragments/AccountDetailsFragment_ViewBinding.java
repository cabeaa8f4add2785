/*
 * Wires AccountDetailsFragment to its layout: the constructor looks up each view by id and stores
 * it in the fragment's fields, attaches a debounced click to the bottom-sheet button and loads two
 * strings. It must run after the layout is inflated, as a missing view or a view of the wrong type
 * fails the lookup. unbind may be called once; a second call throws.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.nearform.ptsb.R;

/** Binds the account screen's views, its two strings and the bottom sheet's open-file click by id. */
public class AccountDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound, which is how unbind detects a repeated call.
     */
    private AccountDetailsFragment target;
    /**
     * Kept only so unbind can remove its click listener.
     */
    private View viewBottomSheetButton;

    public AccountDetailsFragment_ViewBinding(AccountDetailsFragment target, View source) {
        this.target = target;
        // A lookup throws IllegalStateException when the id is absent or the view has another
        // type, naming the field from the description string.
        target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mBarLayout'", AppBarLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mHeaderCollapsableContainer = Utils.findRequiredViewAsType(source, R.id.account_detail_header_container, "field 'mHeaderCollapsableContainer'", LinearLayout.class);
        target.mBottomSheetContainer = Utils.findRequiredViewAsType(source, R.id.account_detail_bottom_sheet, "field 'mBottomSheetContainer'", ViewGroup.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.account_detail_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mProgressBarSpinner = Utils.findRequiredViewAsType(source, R.id.account_detail_progress_spinner, "field 'mProgressBarSpinner'", ProgressBar.class);
        target.stickyHeaderContainer = Utils.findRequiredViewAsType(source, R.id.sticky_header_container, "field 'stickyHeaderContainer'", FrameLayout.class);
        target.stickyHeaderContainerReplacement = Utils.findRequiredViewAsType(source, R.id.sticky_header_container_replacement, "field 'stickyHeaderContainerReplacement'", FrameLayout.class);
        viewBottomSheetButton = Utils.findRequiredView(source, R.id.account_detail_bottom_sheet_button, "method 'onBottomSheetButtonClicked'");
        // Debouncing drops a second click that arrives before the first is handled, so a double
        // tap calls onBottomSheetButtonClicked once.
        viewBottomSheetButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBottomSheetButtonClicked();
            }
        });
        // Resources come from the view's context, so the strings follow the current locale and
        // configuration.
        Resources res = source.getContext().getResources();
        target.mCsvFilename = res.getString(R.string.csv_file_name);
        target.mNoMoreTransactionsMessage = res.getString(R.string.account_details_no_more_transactions);
    }

    /** Removes the click; the views stay set, as onDestroy still detaches the list's rows. */
    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        // The anonymous listener captures the fragment, so clearing it drops the button's
        // reference to the fragment.
        viewBottomSheetButton.setOnClickListener(null);
        viewBottomSheetButton = null;
    }
}
