/*
 * Holds one payment card's details and makes them Parcelable so Android can pass them in a Parcel.
 * writeToParcel writes nine strings in a fixed order, with the artwork enum written by its name.
 * CREATOR reads those strings back in the same order and rebuilds the enum with CardType.valueOf.
 * The PIN reveal flag stays private and is read only through pinRevealAvailable.
 */
package ie.calronia.api.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

data class Card(
    val accountDescription: String,
    val accountLast4Digits: String,
    val artwork: CardType,
    val cardLast4Digits: String,
    val embossedName: String,
    val expirationDate: String,
    val pinCounter: String,
    private val pinRevealFlag: String,
    val token: String
) : Parcelable {

    /**
     * The check ignores case, so "y" and "Y" both give true, and any other value, including an
     * empty string, gives false.
     */
    val pinRevealAvailable: Boolean get() = pinRevealFlag.uppercase(Locale.ENGLISH) == "Y"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountDescription)
        parcel.writeString(accountLast4Digits)
        // The enum is stored by its constant name so createFromParcel can restore it with valueOf.
        parcel.writeString(artwork.name)
        parcel.writeString(cardLast4Digits)
        parcel.writeString(embossedName)
        parcel.writeString(expirationDate)
        parcel.writeString(pinCounter)
        parcel.writeString(pinRevealFlag)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Card> =
            object : Parcelable.Creator<Card> {
                // This must read fields in exactly the order writeToParcel wrote them. Any null
                // string makes !! throw instead of building a Card.
                override fun createFromParcel(parcel: Parcel) =
                    Card(
                        accountDescription = parcel.readString()!!,
                        accountLast4Digits = parcel.readString()!!,
                        artwork = CardType.valueOf(parcel.readString()!!),
                        cardLast4Digits = parcel.readString()!!,
                        embossedName = parcel.readString()!!,
                        expirationDate = parcel.readString()!!,
                        pinCounter = parcel.readString()!!,
                        pinRevealFlag = parcel.readString()!!,
                        token = parcel.readString()!!
                    )

                // Array slots start as null, as Parcelable.Creator.newArray expects.
                override fun newArray(size: Int): Array<Card?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
