/*
 * Binds a PayeeListAdapter.HeaderItemHolder by finding its root layout and title text by id. Each
 * lookup fails with the quoted field name when the view is missing or not of the given type.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class PayeeListAdapter$HeaderItemHolder_ViewBinding implements Unbinder {
    public PayeeListAdapter$HeaderItemHolder_ViewBinding(PayeeListAdapter.HeaderItemHolder target, View view) {
        target.mHeaderRoot = Utils.findRequiredViewAsType(view, R.id.payee_item_header_root, "field 'mHeaderRoot'", LinearLayout.class);
        target.mTvHeaderTitle = Utils.findRequiredViewAsType(view, R.id.payee_item_header_title, "field 'mTvHeaderTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
