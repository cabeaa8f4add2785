/*
 * Builds a row in code that inflates transaction_item_view into itself and is filled through one
 * setter per text. The SEPA mark depends on two flags: sepaShown records that the mark was asked
 * for, and attached records whether the list has attached the row. The mark is visible only when
 * both are true. The owning list calls onAttached and onDetached through AttachAwareView, and
 * detach also drops the model and SEPA data.
 */
package ie.calronia.ptsbandroid.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.models.AccountDetailRow;
import ie.calronia.ptsbandroid.models.SepaRequestData;

/**
 * A booked or pending line of an account: date, description, amount and the balance after it; a
 * SEPA direct debit also shows its SEPA mark while attached. Amounts with a minus show in the
 * negative colour.
 */
public class TransactionItemView extends LinearLayout implements AttachAwareView {

    private final TextView dateView;
    private final TextView accountView;
    private final TextView amountView;
    private final TextView balanceView;
    private final View sepaOption;
    private AccountDetailRow transactionModel;
    private SepaRequestData sepaRequestData;
    /**
     * Set by showSepaOption and cleared only by hideSepaOption; onDetached keeps it, so a
     * reattached row shows the mark again.
     */
    private boolean sepaShown;
    private boolean attached;

    public TransactionItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.transaction_item_view, this, true);
        dateView = findViewById(R.id.transaction_item_date);
        accountView = findViewById(R.id.transaction_item_account);
        amountView = findViewById(R.id.transaction_item_amount);
        balanceView = findViewById(R.id.transaction_item_balance);
        sepaOption = findViewById(R.id.transaction_item_sepa_option);
    }

    public void setTransactionModel(AccountDetailRow transactionModel) {
        this.transactionModel = transactionModel;
    }

    public void setSepaRequestData(SepaRequestData sepaRequestData) {
        this.sepaRequestData = sepaRequestData;
    }

    public void showSepaOption() {
        sepaShown = true;
        // Before the row is attached the mark stays GONE, and onAttached makes it visible later.
        sepaOption.setVisibility(attached ? VISIBLE : GONE);
    }

    public void hideSepaOption() {
        sepaShown = false;
        // Hiding also drops the SEPA data, so a row reused for another line does not keep the
        // previous request.
        sepaRequestData = null;
        sepaOption.setVisibility(GONE);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    public void setAmount(String amount) {
        amountView.setText(amount);
        // Any minus anywhere in the text picks errorPink: "-12.50" is coloured errorPink and
        // "12.50" primaryTextColor. A null amount throws.
        amountView.setTextColor(getResources().getColor(amount.contains("-") ? R.color.errorPink : R.color.primaryTextColor, null));
    }

    public void setAccount(String account) {
        accountView.setText(account);
    }

    public void setBalance(String balance) {
        balanceView.setText(balance);
    }

    @Override
    public void onAttached() {
        attached = true;
        sepaOption.setVisibility(sepaShown ? VISIBLE : GONE);
    }

    @Override
    public void onDetached() {
        attached = false;
        sepaOption.setVisibility(GONE);
    }

    /** The screen is going: the row lets go of its line. */
    @Override
    public void detach() {
        onDetached();
        // Nulled after onDetached, which has already hidden the mark.
        transactionModel = null;
        sepaRequestData = null;
    }
}
