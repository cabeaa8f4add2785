package ie.calronia.api.models.responses.finacle

import g.a.c.y.c

/**
 * Represents a lookup code within a Finacle system.
 *
 */
data class FinLookupCode(
        @c("codeType") val codeType: String,
        @c("cmCode") val cmCode: String,
        @c("codeDescription") val codeDescription: String
)
