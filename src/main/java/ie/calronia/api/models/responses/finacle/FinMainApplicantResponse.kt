package ie.calronia.api.models.responses.finacle

/** Answer to an update of the main applicant. */
class FinMainApplicantResponse : FinResponse()
