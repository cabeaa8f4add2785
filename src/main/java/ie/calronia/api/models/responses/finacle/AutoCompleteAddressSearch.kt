package ie.calronia.api.models.responses.finacle

import ie.calronia.api.models.general.servicemesh.SMAddress

/** Address suggestions for the text typed so far. */
class AutoCompleteAddressSearch {
    var transactionId: String? = null
    var addresses: List<SMAddress>? = null
}
