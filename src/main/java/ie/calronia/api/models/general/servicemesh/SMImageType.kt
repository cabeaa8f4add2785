package ie.calronia.api.models.general.servicemesh

/** The kind of file an uploaded proof-of-address document is. */
enum class SMImageType { JPEG, PDF }
