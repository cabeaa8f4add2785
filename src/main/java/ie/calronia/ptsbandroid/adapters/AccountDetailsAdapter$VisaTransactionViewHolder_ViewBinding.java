/*
 * Binds the inherited divider through the parent binding class, then the four Visa row TextViews
 * for amount, description, posted date and purchase date; each must exist in the Visa item layout
 * or the lookup throws.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class AccountDetailsAdapter$VisaTransactionViewHolder_ViewBinding extends AccountDetailsAdapter$ItemViewHolder_ViewBinding {
    public AccountDetailsAdapter$VisaTransactionViewHolder_ViewBinding(AccountDetailsAdapter.VisaTransactionViewHolder target, View source) {
        // Runs first so the inherited vDivider is set before the Visa fields.
        super(target, source);
        target.txtAmount = Utils.findRequiredViewAsType(source, R.id.account_details_visa_item_amount, "field 'txtAmount'", TextView.class);
        target.txtDescription = Utils.findRequiredViewAsType(source, R.id.account_details_visa_item_description, "field 'txtDescription'", TextView.class);
        target.txtPostedDate = Utils.findRequiredViewAsType(source, R.id.account_details_visa_item_posted_date, "field 'txtPostedDate'", TextView.class);
        target.txtPurchasedDate = Utils.findRequiredViewAsType(source, R.id.account_details_visa_item_purchased_date, "field 'txtPurchasedDate'", TextView.class);
    }
}
