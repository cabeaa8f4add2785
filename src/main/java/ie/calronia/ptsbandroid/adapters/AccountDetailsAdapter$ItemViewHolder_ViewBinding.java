/*
 * Binds the divider view that every child row layout must contain; the Visa and mortgage binding
 * classes call this constructor first, so the divider is set before their own fields.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class AccountDetailsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
    public AccountDetailsAdapter$ItemViewHolder_ViewBinding(AccountDetailsAdapter.ItemViewHolder target, View source) {
        target.vDivider = Utils.findRequiredView(source, R.id.account_details_item_divider, "field 'vDivider'");
    }

    @Override
    public void unbind() {
    }
}
