package ie.calronia.api.models.responses

import ie.calronia.api.models.VisaTransaction

/** A credit card's lines between the dates asked. */
data class VisaStatement(val transactions: List<VisaTransaction> = emptyList())
