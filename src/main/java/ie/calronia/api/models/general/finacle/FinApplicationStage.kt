package ie.calronia.api.models.general.finacle

/** The section of the application form the applicant resumes at. */
enum class FinApplicationStage {
    IDENTITY, ADDRESS, ADDITIONAL;

    object keys {
        @JvmStatic val LAUNCHING_SECTION_IDENTITY = "IDENTITY"
        @JvmStatic val LAUNCHING_SECTION_ADDRESS = "ADDRESS"
        @JvmStatic val LAUNCHING_SECTION_ADDITIONAL = "ADDITIONAL"
    }
}
