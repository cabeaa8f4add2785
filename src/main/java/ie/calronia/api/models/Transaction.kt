package ie.calronia.api.models

import java.util.Date

/** A line of an account's history; the account screen groups lines by the month of their date. */
interface Transaction {
    val date: Date?
}
