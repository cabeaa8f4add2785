package ie.calronia.ptsbandroid.application.draft

/** The identity document the applicant chose, by its lookup code; some have a back side too. */
enum class DraftStatus(val code: String, private val twoSided: Boolean) {
    ID_TYPE_PASSPORT("PP", false),
    ID_TYPE_PASSPORT_CARD("IPC", true),
    ID_TYPE_IE_DRIVING_LICENCE("IEDL", true),
    ID_TYPE_UK_DRIVING_LICENCE("UKDL", true);

    fun isTwoSided(): Boolean = twoSided

    companion object {
        /** The status for a document code, or null for an unknown code. */
        fun fromCode(code: String): DraftStatus? = values().firstOrNull { it.code == code }
    }
}
