/*
 * Binds a PayeeListAdapter.MenuItemHolder by finding its right arrow, payee name and payee info
 * views by id and casting them. A missing view or a wrong type makes the lookup fail with an error
 * naming the quoted field.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class PayeeListAdapter$MenuItemHolder_ViewBinding implements Unbinder {
    public PayeeListAdapter$MenuItemHolder_ViewBinding(PayeeListAdapter.MenuItemHolder target, View view) {
        target.mRightArrow = Utils.findRequiredViewAsType(view, R.id.right_arrow, "field 'mRightArrow'", ImageView.class);
        target.mTvPayeeName = Utils.findRequiredViewAsType(view, R.id.payee_menu_item_payee_name, "field 'mTvPayeeName'", TextView.class);
        target.mTvPayeeInfo = Utils.findRequiredViewAsType(view, R.id.payee_menu_item_payee_info, "field 'mTvPayeeInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
