package ie.calronia.ptsbandroid.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.nearform.ptsb.R;

/**
 * Binds the fragment's views and the register click by view id. Each string names the field or
 * method it serves.
 */
public class EStatementsViewAccountsFragment_ViewBinding implements Unbinder {
    public EStatementsViewAccountsFragment_ViewBinding(
        EStatementsViewAccountsFragment target,
        View source
    ) {
        target.stickyHeaderContainer =
            c.d(source, R.id.sticky_header_container, "field 'stickyHeaderContainer'", FrameLayout.class);
        target.stickyHeaderContainerReplacement =
            c.d(
                source,
                R.id.sticky_header_container_replacement,
                "field 'stickyHeaderContainerReplacement'",
                FrameLayout.class
            );
        target.mProgressBar = c.d(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mRecyclerView =
            c.d(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The register button is looked up once, stored in mBtnRegisterMore, and given a click
        // listener that calls onRegisterButtonClick.
        View view = c.c(source, R.id.button_register, "field 'mBtnRegisterMore' and method 'onRegisterButtonClick'");
        target.mBtnRegisterMore =
            c.a(view, R.id.button_register, "field 'mBtnRegisterMore'", RelativeLayout.class);
        view.setOnClickListener(new b() {
                @Override
                public void a(View clickedView) {
                    target.onRegisterButtonClick();
                }
            });
        target.mContainerEmptyList =
            c.d(source, R.id.empty_list_container, "field 'mContainerEmptyList'", RelativeLayout.class);
        target.mContainerMain =
            c.d(source, R.id.main_container, "field 'mContainerMain'", RelativeLayout.class);
        target.mTvBtnRegisterMore =
            c.d(source, R.id.textViewButtonRegister, "field 'mTvBtnRegisterMore'", TextView.class);
    }
}
