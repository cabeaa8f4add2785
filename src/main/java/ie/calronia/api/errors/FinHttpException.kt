package ie.calronia.api.errors

import ie.calronia.api.models.general.finacle.FinStatus

/** An error answer of the application backend: its HTTP status and the status messages it carried. */
class FinHttpException(val statusCode: Int, val finStatus: FinStatus) :
    Exception("HTTP $statusCode ${finStatus.error?.messageCode ?: ""}")
