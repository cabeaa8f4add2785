package ie.calronia.api.models

/** A card's artwork; stored and sent by name. */
enum class CardType {
    DEPOSIT,
    BUSINESS,
    STANDARD_DEBIT,
    YOUTH,
    VISA;

    val code: String get() = name
}
