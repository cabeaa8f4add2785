package network.api.client.error

/** A failed call; a silent one has been dealt with already and shows the user nothing. */
class ApiException(message: String?, val isSilent: Boolean = false) : Exception(message)
