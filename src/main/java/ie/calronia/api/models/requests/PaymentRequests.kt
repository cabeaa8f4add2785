package ie.calronia.api.models.requests

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/*
 * The payment requests ReviewConfirmationFragment reviews and sends, one class per kind of
 * payment. Amounts are decimal strings in euro ("25.00"); accounts are account numbers.
 */

/** A request the bank confirms with the 6-digit code it sent by SMS: the code goes with it. */
interface CodeConfirmedRequest {
    var code: String?
}

/** Money from one of the user's accounts to another of them. */
@Parcelize
data class InternalTransferRequest(val fromAccount: String, val toAccount: String, val amount: String,
                                   val reference: String?) : Parcelable

/** Money from one of the user's accounts to a payee (a third party's bank account). */
@Parcelize
data class ThirdPartyTransferRequest(val fromAccount: String, val payeeId: String, val amount: String,
                                     val reference: String?) : Parcelable

/** Pays one of the user's bills. */
@Parcelize
data class BillTransferRequest(val fromAccount: String, val billId: String, val amount: String) : Parcelable

/** Tops up a mobile phone's credit. */
@Parcelize
data class DoMobileTopUpRequest(val fromAccount: String, val mobileNumber: String, val amount: String) : Parcelable

/** Cash someone collects at an ATM with the code the bank sends to their mobile. */
@Parcelize
data class SendEmergencyCashRequest(val fromAccount: String, val mobileNumber: String, val amount: String) : Parcelable

/** Money to an international payee, in the payee's currency. */
@Parcelize
data class PerformInternationalTransferRequest(val fromAccount: String, val payeeId: String, val amount: String) : Parcelable

/** Visa mobile money: from the user's Visa card to a mobile number, confirmed with the card's last four digits. */
@Parcelize
data class VppSendPaymentRequest(val fromAccount: String, val mobileNumber: String, val amount: String) : Parcelable

/** A new payee (a third party's bank account). */
@Parcelize
data class AddPayeeRequest(val name: String, val iban: String, val bic: String, val reference: String?,
                           override var code: String? = null) : Parcelable, CodeConfirmedRequest

/** A new bill: the biller and the customer's reference with that biller. */
@Parcelize
data class AddBillRequest(val billerName: String, val reference: String,
                          override var code: String? = null) : Parcelable, CodeConfirmedRequest

/** A new standing order to a payee: how much, how often (WEEKLY or MONTHLY) and from when (yyyy-MM-dd). */
@Parcelize
data class CreateStandingOrderRequest(val fromAccount: String, val payeeId: String, val amount: String,
                                      val frequency: String, val startDate: String,
                                      override var code: String? = null) : Parcelable, CodeConfirmedRequest
