package ie.calronia.ptsbandroid.models

import android.os.Parcelable
import ie.calronia.api.models.AccountDetail
import ie.calronia.api.models.AccountSummary
import kotlinx.parcelize.Parcelize
import java.util.concurrent.atomic.AtomicLong

private val sectionIds = AtomicLong()

/**
 * A group of an account's screen: its title (a month, the pending items, the mortgage details, or
 * a FooterState name for the footer) and its rows. A group made with showTitle false (the row-less
 * one ahead of a statement) has an empty title. The id is stable for the list's adapter.
 */
@Parcelize
class AccountDetailSection @JvmOverloads constructor(
    val accountSummary: AccountSummary?,
    private val titleText: String,
    val rows: List<AccountDetailRow>,
    private val showTitle: Boolean = true,
    var isFirst: Boolean = false,
    val warning: String? = null,
    val accountDetail: AccountDetail? = null,
    val id: Long = sectionIds.incrementAndGet()
) : Parcelable {
    val title: String get() = if (showTitle) titleText else ""
}
