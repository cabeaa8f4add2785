/*
 * Presents account detail sections as expandable groups in a RecyclerView, with each section's
 * rows as children: standard or pending transactions, Visa transactions and mortgage statements.
 * getGroupItemViewType and getChildItemViewType pick a view type per position, the onCreate
 * methods build a holder for that type, and the onBind methods dispatch on the holder's class to a
 * bind helper. A last section titled with a FooterState name becomes a footer whose buttons call
 * the LoadMoreListener, and enableLoadMore re-arms those buttons through the showLoadMore flag. A
 * footer may register an event-bus subscriber, which is unregistered on its next bind or when it
 * is recycled.
 */
package ie.calronia.ptsbandroid.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import app.events.bus.EventBusHolder;

import ie.calronia.api.models.AccountDetail;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.MortgageStatement;
import ie.calronia.api.models.PendingTransaction;
import ie.calronia.api.models.StandardTransaction;
import ie.calronia.api.models.VisaTransaction;
import ie.calronia.api.models.events.AccountDetailEvent;
import ie.calronia.ptsbandroid.adapters.listeners.AccountDetailsViewListener;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.models.AccountDetailRow;
import ie.calronia.ptsbandroid.models.AccountDetailSection;
import ie.calronia.ptsbandroid.models.SepaRequestData;
import ie.calronia.ptsbandroid.helpers.AmountFormatter;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.AccountDetailsFragment;
import ie.calronia.ptsbandroid.ui.views.AttachAwareView;
import ie.calronia.ptsbandroid.ui.views.TransactionItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountDetailsAdapter
        extends AbstractExpandableItemAdapter<AccountDetailsAdapter.BaseViewHolder,
        AccountDetailsAdapter.ItemViewHolder> {
    /**
     * Formats standard, pending and Visa transaction dates as day.month.year in the UK locale; the
     * one instance is reused for every bind.
     */
    private SimpleDateFormat transactionDateFormat = new SimpleDateFormat(
            "dd.MM.yyyy", Locale.UK);
    /**
     * Formats mortgage statement dates with a short month name; the UK locale fixes the month
     * names whatever the device language.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM yy",
            Locale.UK);

    /**
     * Held by reference, not copied, so changes the caller makes show up after a notify call; null
     * and empty both give zero groups and zero children.
     */
    private List<AccountDetailSection> sections;
    private Context context;
    /**
     * Receives group expand and collapse callbacks; set by the constructor and cleared by
     * clearItemListener.
     */
    private AccountDetailsViewListener itemListener;
    /**
     * Called on a footer button click, so it must be set through setLoadMoreListener before the
     * footer can be tapped.
     */
    private LoadMoreListener loadMoreListener;
    /**
     * One-shot flag: set by enableLoadMore and reset by the next footer bind once it has
     * re-enabled the buttons.
     */
    private boolean showLoadMore;
    /**
     * Only set by the public constructor; when it is null the footer bind falls back to the first
     * section that carries a detail.
     */
    private AccountDetail accountDetail;

    private AccountDetailsAdapter(
            Context context, List<AccountDetailSection> sections,
            AccountDetailsViewListener listener
    ) {
        this.context = context;
        this.sections = sections;
        this.itemListener = listener;

        // Ids come from getGroupId and getChildId, so section ids and row ids must stay unique and
        // unchanged for the same item. RecyclerView only accepts this call before an observer is
        // registered, which is why it happens in the constructor.
        setHasStableIds(true);
    }

    public AccountDetailsAdapter(
            Context context, AccountDetail accountDetail,
            ArrayList<AccountDetailSection> sections,
            AccountDetailsFragment
                    accountDetailsFragment) {
        // The fragment is passed on as the item listener, so it must implement
        // AccountDetailsViewListener.
        this(context, sections, accountDetailsFragment);
        this.accountDetail = accountDetail;
    }

    /**
     * Common parent for header and footer holders, so both fit the adapter's single group holder
     * type.
     */
    abstract static class BaseViewHolder extends AbstractExpandableItemViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemGroupViewHolder extends BaseViewHolder {
        @BindView(R.id.account_details_list_item_header_title)
        TextView txtSectionTitle;
        /**
         * Layout params captured at creation, so bindSectionHeader can restore them after a
         * mortgage section has shrunk this recycled header to zero size.
         */
        ViewGroup.LayoutParams defaultLayoutParams;

        ItemGroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultLayoutParams = itemView.getLayoutParams();
        }
    }

    /**
     * Every child layout must contain account_details_item_divider, because onBindChildViewHolder
     * toggles it on every bind.
     */
    public class ItemViewHolder extends AbstractExpandableItemViewHolder {
        @BindView(R.id.account_details_item_divider)
        View vDivider;

        public ItemViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public class VisaTransactionViewHolder extends ItemViewHolder {
        @BindView(R.id.account_details_visa_item_amount)
        TextView txtAmount;
        @BindView(R.id.account_details_visa_item_description)
        TextView txtDescription;
        @BindView(R.id.account_details_visa_item_posted_date)
        TextView txtPostedDate;
        @BindView(R.id.account_details_visa_item_purchased_date)
        TextView txtPurchasedDate;

        VisaTransactionViewHolder(View itemView) {
            super(itemView);
            // Binds the four Visa fields; the binding class for this holder also binds the
            // inherited divider through its parent binding.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound fields of its own; its itemView is a TransactionItemView built in code, and
     * bindTransaction casts to that type. The parent constructor still binds vDivider, so that
     * view must contain the divider id.
     */
    public class TransactionViewHolder extends ItemViewHolder {
        TransactionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds one TextView for each mortgage statement field that bindMortgageStatement fills.
     */
    public class MortgageStatementViewHolder extends ItemViewHolder {
        @BindView(R.id.RemainingBalanceAmount)
        TextView txtRemainingBalance;
        @BindView(R.id.StatusDetails)
        TextView txtStatus;
        @BindView(R.id.ArrearsPrepaymentsDetails)
        TextView txtArrears;
        @BindView(R.id.BranchNSCDetails)
        TextView txtBranch;
        @BindView(R.id.RepaymentDateDetails)
        TextView txtRepaymentDate;
        @BindView(R.id.PrincipalInterestDetails)
        TextView txtPrincipalAndInterest;
        @BindView(R.id.InsuranceDetails)
        TextView txtInsurance;
        @BindView(R.id.TotalDetails)
        TextView txtTotal;
        @BindView(R.id.AgreedPaymentDetails)
        TextView txtAgreedPayment;
        @BindView(R.id.MortgageTypeDetails)
        TextView txtMortgageType;
        @BindView(R.id.ProductStartDateDetails)
        TextView txtProductStart;
        @BindView(R.id.InterestRateInfoDetails)
        TextView txtInterestRate;
        @BindView(R.id.OriginalLoanAmountDetails)
        TextView txtOriginalLoanAmount;
        @BindView(R.id.AmountIssuedDetails)
        TextView txtAmountIssued;
        @BindView(R.id.OpenDateDetails)
        TextView txtOpenDate;
        @BindView(R.id.MaturityDateDetails)
        TextView txtMaturityDate;
        @BindView(R.id.FlexiFeatureEndDateDetails)
        TextView txtFlexiFeatureEndDate;
        @BindView(R.id.RemainingTermDetails)
        TextView txtRemainingTerm;
        @BindView(R.id.OriginalTermDetails)
        TextView txtOriginalTerm;
        @BindView(R.id.TaxReliefSourceDetails)
        TextView txtTaxReliefAtSource;
        @BindView(R.id.TRSAmountDetails)
        TextView txtTrsAmount;

        MortgageStatementViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        @BindView(R.id.MoreTransactionsButton)
        ViewGroup mButtonShowMore;
        @BindView(R.id.ShowOlderTransactionsButton)
        ViewGroup mButtonShowOlder;
        @BindView(R.id.EndOfTransactionHistoryLabel)
        TextView mTvNoMoreTransactions;
        @BindView(R.id.NoTransactionHistoryLabel)
        TextView mTvNoTransactionsBeforeLoadMore;
        /**
         * Event-bus subscriber registered during a bind and kept here so
         * releaseAccountDetailListener can unregister it; it is null when none is registered.
         */
        Object accountDetailListener;

        FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shared handler for both footer buttons. It asks the listener for more rows, then
         * disables the tapped button, so repeat taps send no further requests until enableLoadMore
         * re-enables it on the next footer bind.
         */
        @OnClick({R.id.MoreTransactionsButton, R.id.ShowOlderTransactionsButton})
        public void onShowMoreClicked(View view) {
            Logger.log(this, "Show More clicked");
            // Throws a NullPointerException if setLoadMoreListener was never called.
            loadMoreListener.onLoadMore();
            ViewUtils.setEnabled(view, false);
        }
    }

    /**
     * Drops the listener reference. The expand and collapse hooks call itemListener without a null
     * check, so they must not fire after this.
     */
    public void clearItemListener() {
        this.itemListener = null;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(
            BaseViewHolder holder, int sectionIndex, int childIndex,
            int flexViewType, boolean isExpanded
    ) {
        // Only headers that are both enabled and clickable can toggle. bindSectionHeader makes
        // mortgage headers unclickable, so taps on those headers do not toggle them.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();
    }

    @Override
    public boolean onHookGroupExpand(int groupPosition, boolean expanded) {
        // Returning true lets the expansion go ahead; the listener is told only when the flag
        // argument is true.
        super.onHookGroupExpand(groupPosition,
                expanded);

        if (expanded) {
            itemListener.onGroupExpanded(groupPosition);
        }

        return true;
    }

    @Override
    public boolean onHookGroupCollapse(int groupPosition, boolean expanded) {
        // Works like the expand hook: the collapse goes ahead, and onGroupCollapsed fires only
        // when the flag argument is true.
        super.onHookGroupCollapse(groupPosition,
                expanded);

        if (expanded) {
            itemListener.onGroupCollapsed(groupPosition);
        }

        return true;
    }

    /**
     * Sets the header title and decides the header's size and clickability. Holders are recycled
     * across sections, so the layout params and the clickable state are set on every bind, not
     * only for mortgages.
     */
    private void bindSectionHeader(
            ItemGroupViewHolder viewHolder,
            AccountDetailSection accountDetailSection
    ) {
        viewHolder.txtSectionTitle.setText(accountDetailSection.getTitle());
        Logger.log(this,
                "Setting section title to " + accountDetailSection.getTitle());

        boolean isClickable = true;

        // A section with no summary is treated as an ordinary section; both mortgage account types
        // hide the header.
        if (accountDetailSection.getAccountSummary() != null && (accountDetailSection.getAccountSummary()
                .getAccountType() == AccountSummary.AccountType.HOGAN_MORTGAGE
                || accountDetailSection.getAccountSummary()
                .getAccountType() == AccountSummary.AccountType.DIS_MORTGAGE)) {
            // Zero-by-zero params make the header take no space while the group stays in the
            // adapter.
            LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
                    0,
                    0);
            viewHolder.itemView.setLayoutParams(viewLayout);
            isClickable = false;
        } else if (viewHolder.defaultLayoutParams != null) {
            // Restores the inflated params; without this, a header reused from a mortgage section
            // would stay at zero size.
            viewHolder.itemView.setLayoutParams(viewHolder.defaultLayoutParams);
        }

        // False for mortgage headers, which makes onCheckCanExpandOrCollapseGroup refuse to toggle
        // them.
        viewHolder.itemView.setClickable(isClickable);
    }

    /**
     * Fills each mortgage TextView from the row's statement and falls back to the default empty
     * field string whenever a value is null. Amounts go through the euro formatter, dates through
     * shortDateFormat, and terms through the term template.
     */
    private void bindMortgageStatement(
            MortgageStatementViewHolder mortgageStatementViewHolder,
            AccountDetailRow accountDetailRow
    ) {
        // Only rows whose mortgage statement is non-null get view type 2 and so this holder, which
        // means the statement is not null here.
        MortgageStatement mortgageStatement = accountDetailRow.getMortgageStatement();
        Resources r = context.getResources();


        // 1. Remaining Balance
        String remainingBalance = mortgageStatement.getBalance() != null
                ? AmountFormatter.formatEuro(mortgageStatement.getBalance()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtRemainingBalance.setText(
                remainingBalance);

        // 2. Prepay / Arrears
        String arrears = "€0.00"; // handle the none case
        // The value stays €0.00 when the amount is null, parses to zero or cannot be parsed.
        if (mortgageStatement.getArrearsAmount() != null) {
            try {
                // Thousands separators are stripped before parsing; for example -1,250.00 parses
                // to -1250.0, which takes the prepaid branch.
                double arrearsDouble = Double.parseDouble(
                        mortgageStatement.getArrearsAmount().replace(",", ""));
                // The sign only chooses the template. The minus is removed before formatting, so
                // both templates get a positive amount with its commas kept, for example
                // formatEuro of 1,250.00.
                if (arrearsDouble < 0) {
                    // prepaid
                    arrears = String.format(
                            r.getString(R.string.account_detail_arrears_prepaid),
                            AmountFormatter.formatEuro(mortgageStatement.getArrearsAmount()
                                    .replace("-", "")));
                } else if (arrearsDouble > 0) {
                    // arrears
                    arrears = String.format(
                            r.getString(R.string.account_detail_arrears),
                            AmountFormatter.formatEuro(mortgageStatement.getArrearsAmount()
                                    .replace("-", "")));
                }
            } catch (NumberFormatException ex) {
                // A malformed amount is logged and the €0.00 default is kept, so the bind does not
                // fail.
                ex.printStackTrace();
            }
        }

        // 3. Status
        String status = mortgageStatement.getLoanStatus() != null ?
                mortgageStatement.getLoanStatus() :
                r.getString(R.string.default_empty_field);
        // The status text is shown exactly as received, with no formatting.
        mortgageStatementViewHolder.txtStatus.setText(status);

        // 4. Prepay / Arrears
        mortgageStatementViewHolder.txtArrears.setText(arrears);

        // 5. Branch NSC
        String nsc = mortgageStatement.getBranchNsc() != null ?
                ""+ mortgageStatement.getBranchNsc() :
                r.getString(R.string.default_empty_field);
        // String concatenation turns the NSC into text whatever its type.
        mortgageStatementViewHolder.txtBranch.setText(nsc);

        // 6. Repayment Date
        String repayDate = mortgageStatement.getRepayDate() != null ?
                shortDateFormat.format(mortgageStatement.getRepayDate()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtRepaymentDate.setText(repayDate);

        // 7. P & I
        String principleAndInterest = mortgageStatement
                .getPrincipalInterest() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getPrincipalInterest()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtPrincipalAndInterest.setText(
                principleAndInterest);

        // 8. Insurance
        String insurance = mortgageStatement.getInsurance() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getInsurance()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtInsurance.setText(insurance);

        // 9. Total
        String total = mortgageStatement.getTotalAmount() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getTotalAmount()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtTotal.setText(total);

        // 10. Agreed Payment
        String agreedPayment = mortgageStatement.getAgreedPayment() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getAgreedPayment()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtAgreedPayment.setText(agreedPayment);

        // 11. Mortgage Type
        String mortgageType = mortgageStatement.getProductType() != null ?
                ""+ mortgageStatement.getProductType() :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtMortgageType.setText(mortgageType);

        // 12. Product Date
        String productStartDate = mortgageStatement.getProductStartDate() != null ?
                shortDateFormat.format(mortgageStatement.getProductStartDate()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtProductStart.setText(productStartDate);

        // 13. Current Interest rate
        String interestRate = mortgageStatement.getInterestRate() != null ?
                mortgageStatement.getInterestRate() + "%" :
                r.getString(R.string.default_empty_field);
        // The rate is shown as received with a percent sign appended; a rate of 3.5 shows as 3.5%.
        mortgageStatementViewHolder.txtInterestRate.setText(interestRate);

        // 14. Original loan amount
        String originalLoanAmount = mortgageStatement.getOriginalLoanAmount() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getOriginalLoanAmount()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtOriginalLoanAmount.setText(originalLoanAmount);

        // 15. Amount Issued
        String amountIssued = mortgageStatement.getAmountIssued() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getAmountIssued()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtAmountIssued.setText(amountIssued);

        // 16. Open date
        String openDate = mortgageStatement.getOpenDate() != null ?
                shortDateFormat.format(mortgageStatement.getOpenDate()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtOpenDate.setText(openDate);

        // 17. Maturity Date
        String maturityDate = mortgageStatement.getMaturityDate() != null ?
                shortDateFormat.format(mortgageStatement.getMaturityDate()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtMaturityDate.setText(maturityDate);

        // 18. Flexi feature end date
        String flexiFeatureEndDate = mortgageStatement.getFlexiFeatureEndDate() != null ?
                shortDateFormat.format(mortgageStatement.getFlexiFeatureEndDate()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtFlexiFeatureEndDate.setText(flexiFeatureEndDate);

        // 19. Original term
        String originalTerm = mortgageStatement.getOriginalTerm() != null ?
                String.format(r.getString(R.string.account_details_header_term),
                        mortgageStatement.getOriginalTerm()) :
                r.getString(R.string.default_empty_field);
        // The term is put into the shared term template, which the remaining term below also uses.
        mortgageStatementViewHolder.txtOriginalTerm.setText(originalTerm);

        // 20. Remaining term
        String remainingTerm = mortgageStatement.getRemainingTerm() != null ?
                String.format(r.getString(R.string.account_details_header_term),
                        mortgageStatement.getRemainingTerm()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtRemainingTerm.setText(remainingTerm);

        // 21. TRS message
        String trsStatus = mortgageStatement.getTrsStatus() != null ?
                mortgageStatement.getTrsStatus() :
                r.getString(R.string.default_empty_field);
        // The TRS status text is shown unformatted.
        mortgageStatementViewHolder.txtTaxReliefAtSource.setText(trsStatus);

        // 22. TRS amount
        String trsAmount = mortgageStatement.getTrsAmount() != null ?
                AmountFormatter.formatEuro(mortgageStatement.getTrsAmount()) :
                r.getString(R.string.default_empty_field);
        mortgageStatementViewHolder.txtTrsAmount.setText(trsAmount);
    }


    /**
     * Fills a TransactionItemView from a standard or pending transaction, with the sign joined in
     * front of the amount before formatting. parentAccountSummary must be non-null, since its
     * currency type is read unconditionally. If the row holds neither kind of transaction, the
     * view keeps whatever it showed before.
     */
    private void bindTransaction(
            TransactionViewHolder transactionViewHolder,
            AccountDetailRow row,
            AccountSummary parentAccountSummary
    ) {
        // Every amount below uses this flag: euro accounts get formatEuro and any other currency
        // gets formatOtherCurrency.
        boolean showEuro = parentAccountSummary
                .getCurrencyType() == AccountSummary.CurrencyType.EURO;

        if (row.getStandardTransaction() != null) {
            StandardTransaction transactionModel = row.getStandardTransaction();

            // Only SEPA transactions get the row as the view's model, plus request data built from
            // the account number and the transaction's SEPA type, sequence, date and sign; all
            // others just hide the option.
            if (transactionModel.isSepa()) {
                ((TransactionItemView) transactionViewHolder.itemView)
                        .setTransactionModel(row);

                ((TransactionItemView) transactionViewHolder.itemView)
                        .setSepaRequestData(
                                new SepaRequestData(
                                        parentAccountSummary.getAccountNumber(),
                                        transactionModel.getSepaType(),
                                        transactionModel.getSepaSeq(),
                                        transactionModel.getSepaDate(),
                                        transactionModel.getSign())
                        );

                ((TransactionItemView) transactionViewHolder.itemView)
                        .showSepaOption();
            } else {
                ((TransactionItemView) transactionViewHolder.itemView)
                        .hideSepaOption();
            }

            ((TransactionItemView) transactionViewHolder.itemView)
                    .setDate(String.valueOf(
                            transactionDateFormat.format(transactionModel.getDate()))
                    );

            ((TransactionItemView) transactionViewHolder.itemView)
                    .setAmount(String.valueOf(showEuro ?
                            AmountFormatter.formatEuro(transactionModel.getSign() + transactionModel.getAmount()) :
                            AmountFormatter.formatOtherCurrency(transactionModel.getSign() + transactionModel.getAmount()))
                    );

            ((TransactionItemView) transactionViewHolder.itemView)
                    .setAccount(String.valueOf(transactionModel.getDescription()));

            ((TransactionItemView) transactionViewHolder.itemView)
                    .setBalance(String.valueOf(showEuro ?
                            AmountFormatter.formatEuro(transactionModel.getBalance()) :
                            AmountFormatter.formatOtherCurrency(transactionModel.getBalance()))
                    );
        } else if (row.getPendingTransaction() != null) {
            // Pending rows clear the view's transaction model, which a recycled view may still
            // hold from a SEPA row, and show an empty balance. Only TransactionType.PENDING gets a
            // leading minus; other types show the formatted amount unsigned.
            PendingTransaction transactionModel = row.getPendingTransaction();

            ((TransactionItemView) transactionViewHolder.itemView)
                    .setTransactionModel(null);
            ((TransactionItemView) transactionViewHolder.itemView)
                    .setDate(String.valueOf(transactionDateFormat.format(
                            transactionModel.getTransactionDate()))
                    );
            ((TransactionItemView) transactionViewHolder.itemView)
                    .setAmount(String.format("%s%s",
                            transactionModel
                                    .getTransactionType() ==
                                    PendingTransaction.TransactionType.PENDING ?
                                    "-" :
                                    "",
                            showEuro ?
                                    AmountFormatter.formatEuro(transactionModel
                                            .getAmount()) :
                                    AmountFormatter.formatOtherCurrency(transactionModel
                                            .getAmount()))
                    );
            ((TransactionItemView) transactionViewHolder.itemView)
                    .setAccount(String.valueOf(transactionModel.getDescription()));
            ((TransactionItemView) transactionViewHolder.itemView)
                    .setBalance("");
            ((TransactionItemView) transactionViewHolder.itemView)
                    .hideSepaOption();
        }
    }

    /**
     * Fills a Visa row: the purchase date and the posting date each go through their own string
     * template, then the signed amount, then the description. A row without a Visa transaction
     * leaves the holder unchanged.
     */
    private void bindVisaTransaction(
            VisaTransactionViewHolder visaTransactionViewHolder,
            AccountDetailRow row,
            AccountSummary parentAccountSummary
    ) {
        if (row.getVisaTransaction() != null) {
            VisaTransaction visaTransactionModel = row.getVisaTransaction();
            // On a euro account the amount shown is the euro amount; on any other account it is
            // the transaction's own amount.
            boolean showEuro = parentAccountSummary
                    .getCurrencyType() == AccountSummary.CurrencyType.EURO;

            visaTransactionViewHolder.txtPurchasedDate.setText(String
                    .format(
                            context.getResources().getString(
                                    R.string.account_details_header_visa_purchase_date),
                            transactionDateFormat
                                    .format(visaTransactionModel.getDate())));

            visaTransactionViewHolder.txtPostedDate.setText(
                    String
                            .format(
                                    context.getResources().getString(
                                            R.string.account_details_header_visa_post_date),
                                    transactionDateFormat
                                            .format(
                                                    visaTransactionModel.getPostingDate())));

            // The sign is joined in front of the amount before formatting, as in bindTransaction.
            visaTransactionViewHolder.txtAmount
                    .setText(
                            showEuro
                                    ? AmountFormatter
                                    .formatEuro(
                                            visaTransactionModel
                                                    .getSign() +
                                                    visaTransactionModel
                                                            .getEuroAmount())
                                    : AmountFormatter
                                    .formatOtherCurrency(
                                            visaTransactionModel
                                                    .getSign() +
                                                    visaTransactionModel
                                                            .getAmount()));

            // On a euro account, a foreign purchase adds the original currency, amount and rate to
            // the description. The currency must be non-null here, because equals is called on it.
            if (showEuro && !visaTransactionModel.getCurrency()
                    .equals("EUR")) {
                visaTransactionViewHolder.txtDescription.setText(
                        String.format(
                                context.getResources().getString(
                                        R.string.visa_transaction_non_euro_description),
                                visaTransactionModel.getDescription(),
                                visaTransactionModel.getCurrency(),
                                visaTransactionModel.getAmount(),
                                visaTransactionModel.getCurrencyRate()
                        )
                );
            } else {
                // Purchases already in euro, and every purchase on a non-euro account, show the
                // plain description.
                visaTransactionViewHolder.txtDescription.setText(
                        visaTransactionModel.getDescription());
            }
        }
    }

    /**
     * A null section list counts as zero groups; the other counts and type lookups check the same
     * condition.
     */
    @Override
    public int getGroupCount() {
        if (sections == null) {
            return 0;
        }

        return sections.size();
    }

    @Override
    public int getChildCount(int groupIndex) {
        if (sections == null || sections.isEmpty()) {
            return 0;
        }
        // groupIndex must be a valid section index, and that section's row list must be non-null.
        return sections.get(groupIndex).getRows().size();
    }

    @Override
    public AccountDetailsAdapter.ItemViewHolder onCreateChildViewHolder(
            ViewGroup parent, int viewType
    ) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 1 from getChildItemViewType is a Visa row and type 2 a mortgage statement; any
        // other value falls through to a transaction view.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.account_details_visa_item,
                    parent, false);
            return new VisaTransactionViewHolder(view);

        } else if (viewType == 2) {
            View view = inflater.inflate(
                    R.layout.mortgage_account_details_item,
                    parent, false);
            return new MortgageStatementViewHolder(view);
        }

        // The view is built in code with the adapter's own context field rather than the parent's
        // context, which the local variable shadows.
        TransactionItemView view = new TransactionItemView(this.context);
        return new TransactionViewHolder(view);
    }

    @Override
    public BaseViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Type 44 is the footer; type 2 and every other value, including 0, 1 and 101, get the
        // same header layout.
        if (viewType == 44) {
            View view = inflater.inflate(R.layout.account_details_footer,
                    parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(
                    R.layout.account_details_item_header,
                    parent, false);
            return new ItemGroupViewHolder(view);
        }

        View view = inflater.inflate(R.layout.account_details_item_header,
                parent, false);
        return new ItemGroupViewHolder(view);
    }

    // Group view types: 0 first section, 1 first section with a warning,
    // 2 other sections, 44 footer, 101 no sections
    @Override
    public int getGroupItemViewType(int groupPosition) {
        // With no sections every position reports 101, which onCreateGroupViewHolder treats as a
        // plain header.
        if (sections == null || sections.isEmpty()) {
            return 101;
        }
        AccountDetailSection section = sections.get(groupPosition);

        // The first-section warning check runs before the footer check, so a single section with a
        // warning reports 1 even if it is titled as a footer. A footer must be the last section
        // and be titled exactly LOAD_MORE or NO_MORE; with three sections, a section at position 2
        // titled NO_MORE gives 44.
        if (groupPosition == 0 && section.getWarning() != null) {
            return 1;
        } else if (groupPosition == sections.size() - 1
                && (section
                .getTitle()
                .equals(AccountDetailsAdapter.FooterState.LOAD_MORE.name()) ||
                section.getTitle()
                .equals(AccountDetailsAdapter.FooterState.NO_MORE.name()))) {
            return 44;
        } else if (groupPosition == 0) {
            return 0;
        } else {
            return 2;
        }
    }

    // Child view types: 0 standard or pending transaction, 1 Visa transaction,
    // 2 mortgage statement
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // With null or empty sections every child reports the transaction type.
        if (sections == null || sections.isEmpty()) {
            return 0;
        }
        // The cast is needed because the rows are not typed as AccountDetailRow; every row must be
        // one.
        AccountDetailRow accountDetailRow = (AccountDetailRow) sections.get(groupPosition).getRows()
                .get(childPosition);
        // Visa is checked first, so a row that carries both a Visa transaction and a statement is
        // shown as Visa.
        if (accountDetailRow.getVisaTransaction() != null) {
            return 1;
        } else if (accountDetailRow.getMortgageStatement() != null) {
            return 2;
        }

        return 0;
    }

    @Override
    public void onBindGroupViewHolder(
            BaseViewHolder holder, int groupPosition, int viewType
    ) {
        // Nothing is bound when there are no sections.
        if (sections == null || sections.isEmpty()) {
            return;
        }
        AccountDetailSection accountDetailSection = sections
                .get(groupPosition);

        // Dispatch is on the holder class, not the view type, so types 0, 1 and 2 all bind as
        // headers.
        if (holder instanceof ItemGroupViewHolder) {
            bindSectionHeader((ItemGroupViewHolder) holder,
                    accountDetailSection);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (AccountDetailsAdapter.FooterViewHolder) holder;
            // Any subscriber left from an earlier bind of this recycled holder is unregistered
            // first, so it cannot later write into the label of a different section.
            releaseAccountDetailListener(footerViewHolder);

            // Re-enables the buttons that onShowMoreClicked disabled, once per enableLoadMore
            // call; later rebinds leave the buttons in whatever state they have.
            if (showLoadMore) {
                showLoadMore = false;
                ViewUtils.setEnabled(footerViewHolder.mButtonShowMore,
                        true);
                ViewUtils.setEnabled(footerViewHolder.mButtonShowOlder,
                        true);
            }
            if (accountDetailSection.getTitle()
                    .equals(FooterState.LOAD_MORE.name())) {
                Logger.log(this, "LOAD_MORE");
                footerViewHolder.mTvNoMoreTransactions.setVisibility(View.GONE);

                // Rows count as present if the first or second section has any. Otherwise the
                // no-transactions label and the show-older button appear; for example, sections
                // made of a header with 0 rows and then the footer give size 2 with both counts 0,
                // so the else branch runs.
                if (sections.size() > 1 && (sections.get(0).getRows().size() > 0
                        || sections.get(1).getRows().size()
                        > 0)) {
                    Logger.log(this, "Transactions");
                    footerViewHolder.mTvNoTransactionsBeforeLoadMore
                            .setVisibility(View.GONE);
                    footerViewHolder.mTvNoMoreTransactions.setVisibility(
                            View.GONE);
                    footerViewHolder.mButtonShowMore
                            .setVisibility(View.VISIBLE);
                    footerViewHolder.mButtonShowOlder.setVisibility(View.GONE);
                } else {
                    Logger.log(this, "No trnasactions");
                    footerViewHolder.mTvNoTransactionsBeforeLoadMore
                            .setVisibility(View.VISIBLE);
                    footerViewHolder.mTvNoMoreTransactions.setVisibility(
                            View.GONE);
                    footerViewHolder.mButtonShowMore.setVisibility(View.GONE);
                    footerViewHolder.mButtonShowOlder
                            .setVisibility(View.VISIBLE);

                    // The account detail comes from the adapter field first, then from the first
                    // section that carries one.
                    AccountDetail accountDetail = this.accountDetail;

                    if (accountDetail == null) {
                        accountDetailSection.getAccountDetail();
                    }
                    if (accountDetail == null) {
                        for (AccountDetailSection section : sections) {
                            if (section.getAccountDetail() != null) {
                                accountDetail = section.getAccountDetail();
                                break;
                            }
                        }
                    }

                    // The summary comes from the footer section itself, or else from the first
                    // section that has one; if none is found, the label text is left unchanged.
                    AccountSummary accountSummary = accountDetailSection.getAccountSummary();

                    if (accountSummary == null) {
                        for (AccountDetailSection section : sections) {
                            if (section.getAccountSummary() != null) {
                                accountSummary = section.getAccountSummary();
                                break;
                            }
                        }
                    }

                    if (accountSummary != null) {
                        // Non-ACTIVE accounts, and ACTIVE accounts whose detail is already known,
                        // get the label at once; only an ACTIVE account with no detail waits for
                        // an event.
                        if (accountSummary
                                .getAccountType() != AccountSummary.AccountType.ACTIVE) {
                            footerViewHolder.mTvNoTransactionsBeforeLoadMore
                                    .setText(footerViewHolder
                                            .mTvNoTransactionsBeforeLoadMore
                                            .getResources().getString(
                                                    R.string.account_details_no_transactions_90_days_label));
                        } else if (accountDetail != null) {
                            footerViewHolder.mTvNoTransactionsBeforeLoadMore
                                    .setText(
                                            footerViewHolder.mTvNoTransactionsBeforeLoadMore
                                                    .getResources().getString(
                                                            R.string.account_details_no_transactions_90_days_label));
                        } else {
                            // Waits for the active account detail to arrive on the event bus
                            Object listener = new Object() {
                                @Subscribe
                                public void onAccountDetail(AccountDetailEvent event) {
                                    // Only events with request code 20 update the label; other
                                    // AccountDetailEvents are ignored.
                                    if (event.getRequestCode() == 20) {
                                        Logger.log(this, "active account getter SUCCESS");
                                        event.getAccountDetail();

                                        footerViewHolder.mTvNoTransactionsBeforeLoadMore
                                                .setText(
                                                        footerViewHolder.mTvNoTransactionsBeforeLoadMore
                                                                .getResources()
                                                                .getString(R.string.account_details_no_transactions_90_days_label));
                                    }
                                }
                            };

                            // The subscriber is stored on the holder right after it is registered,
                            // so the next bind or a recycle can unregister it. Otto delivers
                            // events only to methods annotated with Subscribe.
                            EventBusHolder.getBus().register(listener);
                            footerViewHolder.accountDetailListener = listener;
                        }
                    }

                }
            } else if (accountDetailSection.getTitle()
                    .equals(FooterState.NO_MORE.name())) {
                // NO_MORE shows only the end-of-history label and hides both buttons.
                Logger.log(this, "NO_MORE");
                footerViewHolder.mTvNoTransactionsBeforeLoadMore.setVisibility(
                        View.GONE);
                footerViewHolder.mButtonShowMore.setVisibility(View.GONE);
                footerViewHolder.mButtonShowOlder.setVisibility(View.GONE);
                footerViewHolder.mTvNoMoreTransactions.setVisibility(
                        View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindChildViewHolder(
            ItemViewHolder holder, int groupPosition, int childPosition,
            int viewType
    ) {
        if (sections == null || sections.isEmpty()) {
            return;
        }

        // The first row of each group hides its divider. INVISIBLE, unlike GONE, keeps the
        // divider's space in the layout.
        if (childPosition == 0) {
            holder.vDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.vDivider.setVisibility(View.VISIBLE);
        }

        // The row index must lie within the section's rows, and the section summary passed below
        // must be non-null for transaction rows.
        AccountDetailRow row = (AccountDetailRow) sections.get(groupPosition)
                .getRows().get(childPosition);

        // Dispatch follows the holder class chosen in onCreateChildViewHolder; a mortgage row
        // needs no summary.
        if (holder instanceof AccountDetailsAdapter.TransactionViewHolder) {
            bindTransaction((AccountDetailsAdapter.TransactionViewHolder) holder, row,
                    sections.get(groupPosition).getAccountSummary());
        } else if (holder instanceof AccountDetailsAdapter.VisaTransactionViewHolder) {

            bindVisaTransaction(
                    (AccountDetailsAdapter.VisaTransactionViewHolder) holder, row,
                    sections.get(groupPosition).getAccountSummary());
        } else if (holder instanceof AccountDetailsAdapter.MortgageStatementViewHolder) {
            bindMortgageStatement(
                    (AccountDetailsAdapter.MortgageStatementViewHolder) holder, row);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        if (sections == null || sections.isEmpty()) {
            // With no sections a fixed id is returned.
            return 59454949;
        }

        // Section ids must be unique because stable ids are turned on.
        return sections.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (sections == null || sections.isEmpty()) {
            // A fixed id is returned when there are no sections.
            return 414793433;
        }

        // An out-of-range position or a null row gets a second fixed id, so all such children
        // share that id.
        if (childPosition >= sections
                .get(groupPosition)
                .getRows().size() || sections
                .get(groupPosition).getRows().get(childPosition) == null) {
            return 1924813941;
        }

        return ((AccountDetailRow) sections.get(groupPosition).getRows()
                .get(childPosition)).getId();
    }

    /**
     * The flag is consumed by the next footer bind, and notifyDataSetChanged forces that rebind
     * along with every other item. If no footer gets bound, the flag stays set until one is.
     */
    public void enableLoadMore() {
        showLoadMore = true;
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Forwards attach and detach only for transaction holders; the cast requires
        // TransactionItemView to implement AttachAwareView.
        if (holder instanceof TransactionViewHolder) {
            ((AttachAwareView) holder.itemView).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Mirrors the attach forwarding, so each attached transaction view is told when it leaves
        // the window.
        if (holder instanceof TransactionViewHolder) {
            ((AttachAwareView) holder.itemView).onDetached();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.trace(this, "OnViewREcycled");

        // A recycled footer releases its subscriber so it stops receiving account detail events.
        if (holder instanceof FooterViewHolder) {
            releaseAccountDetailListener((FooterViewHolder) holder);
        }
    }

    private void releaseAccountDetailListener(FooterViewHolder holder) {
        // Clearing the field after unregistering stops a second call from unregistering again;
        // Otto throws an exception when asked to unregister an object it does not hold.
        if (holder.accountDetailListener != null) {
            EventBusHolder.getBus().unregister(holder.accountDetailListener);
            holder.accountDetailListener = null;
        }
    }

    public void setLoadMoreListener(
            LoadMoreListener loadMoreListener
    ) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called once for each footer button tap to load older rows.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * The constant names double as section titles: a last section titled LOAD_MORE or NO_MORE is
     * shown as the footer.
     */
    public enum FooterState {
        LOAD_MORE, NO_MORE
    }
}
