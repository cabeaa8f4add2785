/*
 * Builds the navigation directions from the card-management screen to the masked PIN view and to
 * PIN unblocking. Each direction carries the chosen Card. The companion factory functions return
 * private NavDirections classes. A navigation controller reads the action id and the argument
 * Bundle from these. Both classes store the card under the key "selectedCard". They choose between
 * a Parcelable and a Serializable entry by inspecting the Card class, and throw if neither
 * applies.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.nearform.ptsb.R
import ie.calronia.api.models.Card
import java.io.Serializable

/**
 * The private constructor keeps this class from being instantiated, so callers can only go through
 * the companion's factory functions.
 */
class ManageCardsAndPinsFragmentDirections private constructor() {
    companion object {
        /**
         * Returns the action to the masked PIN screen. That screen reads the card back as
         * args.selectedCard.
         */
        fun actionToViewCardPinMasked(selectedCard: Card): NavDirections =
            ActionToViewCardPinMasked(selectedCard)

        fun actionToUnblockCardPin(selectedCard: Card): NavDirections =
            ActionToUnblockCardPin(selectedCard)

        private class ActionToViewCardPinMasked(
            private val selectedCard: Card
        ) : NavDirections {
            override fun getActionId(): Int =
                R.id.action_destManageCardsAndPinsFragment_to_destViewCardPinMaskedFragment

            // Builds a fresh Bundle on every call. The test is on the Card class rather than the
            // instance, so every card takes the same branch. Parcelable is tried first, so a Card
            // that implements both interfaces is stored as Parcelable.
            override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putParcelable("selectedCard", this.selectedCard as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putSerializable("selectedCard", this.selectedCard as Serializable)
                } else {
                    // Reached only when Card implements neither interface. The failure surfaces
                    // when navigation asks for the arguments, not when the direction is created.
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

            // Two actions are equal when their cards are equal, and hashCode uses the card alone
            // to stay consistent with that.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ActionToViewCardPinMasked) return false
                if (selectedCard != other.selectedCard) return false
                return true
            }

            override fun hashCode(): Int = selectedCard.hashCode()
            override fun toString(): String = "ActionDestManageCardsAndPinsFragmentToDestViewCardPinMaskedFragment(selectedCard=" +
                    "$selectedCard)"
        }

        private class ActionToUnblockCardPin(
            private val selectedCard: Card
        ) : NavDirections {
            override fun getActionId(): Int =
                R.id.action_destManageCardsAndPinsFragment_to_destUnblockCardPinFragment

            /**
             * Same packing as the view-PIN action, under the same "selectedCard" key, but for the
             * unblock destination.
             */
            override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putParcelable("selectedCard", this.selectedCard as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
                    result.putSerializable("selectedCard", this.selectedCard as Serializable)
                } else {
                    throw UnsupportedOperationException(Card::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ActionToUnblockCardPin) return false
                if (selectedCard != other.selectedCard) return false
                return true
            }

            override fun hashCode(): Int = selectedCard.hashCode()

            override fun toString(): String = "ActionDestManageCardsAndPinsFragmentToDestUnblockCardPinFragment(selectedCard=" +
                    "$selectedCard)"
        }
    }
}
