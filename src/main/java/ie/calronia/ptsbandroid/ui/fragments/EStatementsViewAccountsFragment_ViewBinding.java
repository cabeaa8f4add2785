/*
 * Binds the fragment's annotated view fields and its register-button click handler to the inflated
 * layout. The constructor looks up each required view by id, casts it to the field's type and
 * stores it on the fragment. It also wraps the register button's click in a debounced listener
 * that calls onRegisterButtonClick. unbind then nulls those fields and detaches the listener.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class EStatementsViewAccountsFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which is how a second unbind is detected.
     */
    private EStatementsViewAccountsFragment target;
    /**
     * Kept only so unbind can remove the click listener it set.
     */
    private View viewButtonRegister;

    /**
     * A missing id or a view of the wrong type throws, and the quoted description names the field
     * in that error.
     */
    public EStatementsViewAccountsFragment_ViewBinding(
        EStatementsViewAccountsFragment target,
        View source
    ) {
        this.target = target;
        target.stickyHeaderContainer =
            Utils.findRequiredViewAsType(source, R.id.sticky_header_container, "field 'stickyHeaderContainer'", FrameLayout.class);
        target.stickyHeaderContainerReplacement =
            Utils.findRequiredViewAsType(
                source,
                R.id.sticky_header_container_replacement,
                "field 'stickyHeaderContainerReplacement'",
                FrameLayout.class
            );
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mRecyclerView =
            Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // Looked up once, because this view serves both the mBtnRegisterMore field and the click
        // method.
        View view = Utils.findRequiredView(source, R.id.button_register, "field 'mBtnRegisterMore' and method 'onRegisterButtonClick'");
        target.mBtnRegisterMore =
            Utils.castView(view, R.id.button_register, "field 'mBtnRegisterMore'", RelativeLayout.class);
        viewButtonRegister = view;
        // Clicks arriving in a quick burst are debounced, so a double tap does not start
        // registration twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onRegisterButtonClick();
                }
            });
        target.mContainerEmptyList =
            Utils.findRequiredViewAsType(source, R.id.empty_list_container, "field 'mContainerEmptyList'", RelativeLayout.class);
        target.mContainerMain =
            Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mContainerMain'", RelativeLayout.class);
        target.mTvBtnRegisterMore =
            Utils.findRequiredViewAsType(source, R.id.textViewButtonRegister, "field 'mTvBtnRegisterMore'", TextView.class);
    }

    /** Clears the bound fields and the register click; a second call is an error, as in ButterKnife. */
    @Override
    public void unbind() {
        EStatementsViewAccountsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.stickyHeaderContainer = null;
        target.stickyHeaderContainerReplacement = null;
        target.mProgressBar = null;
        target.mRecyclerView = null;
        target.mBtnRegisterMore = null;
        target.mContainerEmptyList = null;
        target.mContainerMain = null;
        target.mTvBtnRegisterMore = null;
        // The listener captures the fragment through the constructor parameter, so removing it
        // drops that last reference to the fragment.
        viewButtonRegister.setOnClickListener(null);
        viewButtonRegister = null;
    }
}
