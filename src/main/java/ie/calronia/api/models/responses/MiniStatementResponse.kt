package ie.calronia.api.models.responses

import ie.calronia.api.models.StandardTransaction

/** An account's most recent booked lines. */
data class MiniStatementResponse(val transactions: MutableList<StandardTransaction> = mutableListOf())
