package ie.calronia.api.errors

import ie.calronia.api.models.general.finacle.FinStatus

/**
 * An answer of the application backend refused with its status messages (for example code
 * 100612); finStatus.error is the first error message, with the text to show the user.
 */
class FinHttpException(val statusCode: Int, val finStatus: FinStatus) :
    Exception("HTTP $statusCode " + (finStatus.error?.messageCode ?: ""))
