package ie.calronia.api.models.responses

/** The bank's reference for a transfer it made. */
class TransferResponse(val reference: String)

/** A bill payment's reference. */
class BillTransferResponse(val reference: String)

/** An international payment's reference. */
class PerformInternationalTransferResponse(val reference: String)

/** The message for the person collecting emergency cash (how and where, with the reference). */
class SendEmergencyCashResponse(val messageText: String)

/** An answer that is one string: a top-up's reference, or what was added. */
class StringOnlyResponse(val data: String)

/** A Visa mobile money payment waiting for its code: the prompt is the first validation message. */
class VppVisa2FAResponse(val validationErrors: List<ValidationError>)
