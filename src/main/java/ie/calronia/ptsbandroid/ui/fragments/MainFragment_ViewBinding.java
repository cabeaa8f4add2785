/*
 * Wires a MainFragment to its layout. The constructor looks up six views by id into the fragment's
 * fields and makes the my-applications view call clickMyApplications when tapped. unbind undoes
 * both, and the binding holds the fragment until it does.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.nearform.ptsb.R;

public class MainFragment_ViewBinding implements Unbinder {
    private MainFragment target;
    /**
     * Kept apart from the fragment's fields because my_applications fills no field, and unbind
     * needs this reference to remove its click listener.
     */
    private View viewMyApplications;

    public MainFragment_ViewBinding(final MainFragment target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing from source or the view is of another type, so a
        // layout change fails here rather than later.
        target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mBarLayout'", AppBarLayout.class);
        target.mDoneEditing = Utils.findRequiredViewAsType(source, R.id.button_done, "field 'mDoneEditing'", Button.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid, "field 'mGridView'", RecyclerView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
        target.mManageItem = Utils.findRequiredViewAsType(source, R.id.manage_item, "field 'mManageItem'", ViewGroup.class);
        target.mWelcomeContent = Utils.findRequiredViewAsType(source, R.id.welcome_content, "field 'mWelcomeContent'", LinearLayout.class);
        viewMyApplications = Utils.findRequiredView(source, R.id.my_applications, "method 'clickMyApplications'");
        // The listener captures target, so until unbind clears it the view keeps the fragment
        // reachable.
        viewMyApplications.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickMyApplications();
            }
        });
    }

    @Override
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Setting the field to null marks the binding spent, which is the state the check above
        // tests on a repeat call.
        this.target = null;
        target.mBarLayout = null;
        target.mDoneEditing = null;
        target.mGridView = null;
        target.mScrollView = null;
        target.mManageItem = null;
        target.mWelcomeContent = null;
        viewMyApplications.setOnClickListener(null);
        viewMyApplications = null;
    }
}
