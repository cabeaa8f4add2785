package ie.calronia.api.models.responses.finacle

/** One group of accepted proof documents, e.g. "Utility bill", with its document codes. */
class FinProofDocumentData {
    var documentDescription: String = ""
    var codeDescription: List<Item>? = null

    class Item {
        var cmCode: String = ""
        var codeDescription: String = ""
    }
}
