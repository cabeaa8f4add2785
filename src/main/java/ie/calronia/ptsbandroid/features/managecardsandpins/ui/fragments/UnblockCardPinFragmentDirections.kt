/*
 * Builds the navigation action that leads from the unblock card PIN screen to the masked PIN view.
 * It carries the chosen card in the argument bundle under "selectedCard".
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.api.models.Card
import java.io.Serializable

class UnblockCardPinFragmentDirections {
    companion object {
        fun viewCardPinMasked(selectedCard: Card): NavDirections = ViewCardPinMaskedAction(selectedCard)

        private data class ViewCardPinMaskedAction(
                val selectedCard: Card
        ) : NavDirections {
            override fun getArguments() = Bundle().apply {
                // The card's type is checked at run time, with Parcelable tried before
                // Serializable. If Card is neither, getArguments throws when navigation asks for
                // the arguments, not when the action is created.
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    putParcelable("selectedCard", selectedCard as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    putSerializable("selectedCard", selectedCard as Serializable)
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must" +
                            " be an Enum.")
                }
            }

            override fun getActionId() = R.id.action_destUnblockCardPinFragment_to_destViewCardPinMaskedFragment

            override fun toString() =
                "ActionDestUnblockCardPinFragmentToDestViewCardPinMaskedFragment(selectedCard=$selectedCard)"
        }
    }
}
