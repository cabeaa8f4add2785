package ie.calronia.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A payee of the user: a third party's bank account that payments and standing orders go to. */
@Parcelize
data class ThirdPartyTransferAccount(val id: String, val name: String, val iban: String, val bic: String,
                                     val maskedAccount: String) : Parcelable

/** A bill of the user: the biller and the customer's reference with that biller. */
@Parcelize
data class BillTransferAccount(val id: String, val name: String, val reference: String) : Parcelable

/** A standing order of the user: to which payee, how much, how often and from when. */
@Parcelize
data class StandingOrder(val id: String, val fromAccount: String, val payeeName: String, val amount: String,
                         val frequency: String, val startDate: String) : Parcelable

/** An international payee: shown by its name and masked account, with its country and currency. */
@Parcelize
data class InternationalTransferAccount(val id: String, val maskedAccountNameDigits: String, val country: String,
                                        val currency: String) : Parcelable
