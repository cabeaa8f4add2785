package ie.calronia.ptsbandroid.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What names a SEPA direct debit line of an account, for a request about it. */
@Parcelize
data class SepaRequestData(
    val accountNumber: String?,
    val sepaType: String?,
    val sepaSeq: String?,
    val sepaDate: String?,
    val sign: String?
) : Parcelable
