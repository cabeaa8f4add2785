package ie.calronia.api.models.responses.finacle

import ie.calronia.api.models.general.finacle.FinStatus

/** Base of the application backend's answers: the status with its messages. */
open class FinResponse {
    var status: FinStatus? = null
}
