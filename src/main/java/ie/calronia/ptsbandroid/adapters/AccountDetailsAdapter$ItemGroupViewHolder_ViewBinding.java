/*
 * Looks up the section title TextView in a group header view and stores it on the holder; a
 * missing id throws an exception naming the field.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class AccountDetailsAdapter$ItemGroupViewHolder_ViewBinding implements Unbinder {
    public AccountDetailsAdapter$ItemGroupViewHolder_ViewBinding(AccountDetailsAdapter.ItemGroupViewHolder target, View source) {
        target.txtSectionTitle = Utils.findRequiredViewAsType(source, R.id.account_details_list_item_header_title, "field 'txtSectionTitle'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
