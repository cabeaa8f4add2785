/*
 * Binds the 21 TextViews of the mortgage statement row on top of the divider bound by the parent
 * binding class. The constructor first delegates to super so vDivider is set, then looks up each
 * field by id. Any id missing from the layout throws with the field name, so the mortgage layout
 * must carry every one of them. The empty unbind is inherited, so the fields stay set afterwards.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.nearform.ptsb.R;

/**
 * Extending the child binding reuses its divider lookup and empty unbind instead of implementing
 * Unbinder again.
 */
public class AccountDetailsAdapter$MortgageStatementViewHolder_ViewBinding extends AccountDetailsAdapter$ItemViewHolder_ViewBinding {
    public AccountDetailsAdapter$MortgageStatementViewHolder_ViewBinding(AccountDetailsAdapter.MortgageStatementViewHolder target, View source) {
        // Runs first because it binds vDivider, which onBindChildViewHolder toggles on every
        // mortgage row.
        super(target, source);
        // The lookups are independent of each other, so their order has no effect on the result.
        target.txtAgreedPayment = Utils.findRequiredViewAsType(source, R.id.AgreedPaymentDetails, "field 'txtAgreedPayment'", TextView.class);
        target.txtAmountIssued = Utils.findRequiredViewAsType(source, R.id.AmountIssuedDetails, "field 'txtAmountIssued'", TextView.class);
        target.txtArrears = Utils.findRequiredViewAsType(source, R.id.ArrearsPrepaymentsDetails, "field 'txtArrears'", TextView.class);
        target.txtBranch = Utils.findRequiredViewAsType(source, R.id.BranchNSCDetails, "field 'txtBranch'", TextView.class);
        target.txtFlexiFeatureEndDate = Utils.findRequiredViewAsType(source, R.id.FlexiFeatureEndDateDetails, "field 'txtFlexiFeatureEndDate'", TextView.class);
        target.txtInsurance = Utils.findRequiredViewAsType(source, R.id.InsuranceDetails, "field 'txtInsurance'", TextView.class);
        target.txtInterestRate = Utils.findRequiredViewAsType(source, R.id.InterestRateInfoDetails, "field 'txtInterestRate'", TextView.class);
        target.txtMaturityDate = Utils.findRequiredViewAsType(source, R.id.MaturityDateDetails, "field 'txtMaturityDate'", TextView.class);
        target.txtMortgageType = Utils.findRequiredViewAsType(source, R.id.MortgageTypeDetails, "field 'txtMortgageType'", TextView.class);
        target.txtOpenDate = Utils.findRequiredViewAsType(source, R.id.OpenDateDetails, "field 'txtOpenDate'", TextView.class);
        target.txtOriginalLoanAmount = Utils.findRequiredViewAsType(source, R.id.OriginalLoanAmountDetails, "field 'txtOriginalLoanAmount'", TextView.class);
        target.txtOriginalTerm = Utils.findRequiredViewAsType(source, R.id.OriginalTermDetails, "field 'txtOriginalTerm'", TextView.class);
        target.txtPrincipalAndInterest = Utils.findRequiredViewAsType(source, R.id.PrincipalInterestDetails, "field 'txtPrincipalAndInterest'", TextView.class);
        target.txtProductStart = Utils.findRequiredViewAsType(source, R.id.ProductStartDateDetails, "field 'txtProductStart'", TextView.class);
        // This view's id ends in Amount rather than Details like its neighbours; the layout id
        // must match exactly.
        target.txtRemainingBalance = Utils.findRequiredViewAsType(source, R.id.RemainingBalanceAmount, "field 'txtRemainingBalance'", TextView.class);
        target.txtRemainingTerm = Utils.findRequiredViewAsType(source, R.id.RemainingTermDetails, "field 'txtRemainingTerm'", TextView.class);
        target.txtRepaymentDate = Utils.findRequiredViewAsType(source, R.id.RepaymentDateDetails, "field 'txtRepaymentDate'", TextView.class);
        target.txtStatus = Utils.findRequiredViewAsType(source, R.id.StatusDetails, "field 'txtStatus'", TextView.class);
        target.txtTaxReliefAtSource = Utils.findRequiredViewAsType(source, R.id.TaxReliefSourceDetails, "field 'txtTaxReliefAtSource'", TextView.class);
        target.txtTotal = Utils.findRequiredViewAsType(source, R.id.TotalDetails, "field 'txtTotal'", TextView.class);
        target.txtTrsAmount = Utils.findRequiredViewAsType(source, R.id.TRSAmountDetails, "field 'txtTrsAmount'", TextView.class);
    }
}
