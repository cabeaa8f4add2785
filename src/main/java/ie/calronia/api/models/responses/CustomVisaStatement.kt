package ie.calronia.api.models.responses

import ie.calronia.api.models.VisaTransaction

/** A credit card's older lines, asked for by the account screen's load more. */
data class CustomVisaStatement(val statements: MutableList<VisaTransaction> = mutableListOf())
