package ie.calronia.api.models.responses.finacle

/** The proof documents the bank accepts, grouped by description. */
class FinRetailDocumentsResponse {
    var applicationDetails: List<FinProofDocumentData>? = null
}
