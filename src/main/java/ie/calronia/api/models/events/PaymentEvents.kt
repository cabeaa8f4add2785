/*
 * Immutable holders that pair each payment or payee call's answer with the request code it was
 * made with, so subscribers can compare the code to claim their own answer. Every class keeps
 * read-only properties set once by its constructor, and none of them checks or copies its values.
 */
package ie.calronia.api.models.events

import ie.calronia.api.models.BillTransferAccount
import ie.calronia.api.models.InternationalTransferAccount
import ie.calronia.api.models.StandingOrder
import ie.calronia.api.models.ThirdPartyTransferAccount
import ie.calronia.api.models.responses.BillTransferResponse
import ie.calronia.api.models.responses.PerformInternationalTransferResponse
import ie.calronia.api.models.responses.SendEmergencyCashResponse
import ie.calronia.api.models.responses.StringOnlyResponse
import ie.calronia.api.models.responses.TransferResponse
import ie.calronia.api.models.responses.VppVisa2FAResponse

/* The payment calls' answers, posted on the bus with the call's request code. */

class TransferResponseEvent(val requestCode: Int, val transferResponse: TransferResponse)

class BillTransferResponseEvent(val requestCode: Int, val billTransferResponse: BillTransferResponse)

class PerformInternationalTransferResponseEvent(val requestCode: Int,
                                                val performInternationalTransferResponse: PerformInternationalTransferResponse)

class SendEmergencyCashResponseEvent(val requestCode: Int, val sendEmergencyCashResponse: SendEmergencyCashResponse)

/**
 * The request code alone tells which call a StringOnlyResponse answers, since the answer's type
 * does not.
 */
class StringOnlyResponseEvent(val requestCode: Int, val stringOnlyResponse: StringOnlyResponse)

class VppVisa2FAResponseEvent(val requestCode: Int, val vppVisa2FAResponse: VppVisa2FAResponse)

/** The Visa mobile money payment was made. */
class VppVisaResponseEvent(val requestCode: Int)

/**
 * The list is kept as passed in, so a caller still holding a mutable reference to it can change
 * what subscribers see.
 */
class ThirdPartyTransferAccountListEvent(val requestCode: Int, val thirdPartyTransferAccounts: List<ThirdPartyTransferAccount>)

class InternationalTransferAccountListEvent(val requestCode: Int,
                                            val internationalTransferAccounts: List<InternationalTransferAccount>)

class BillTransferAccountListEvent(val requestCode: Int, val billTransferAccounts: List<BillTransferAccount>)

class StandingOrderListEvent(val requestCode: Int, val standingOrders: List<StandingOrder>)
