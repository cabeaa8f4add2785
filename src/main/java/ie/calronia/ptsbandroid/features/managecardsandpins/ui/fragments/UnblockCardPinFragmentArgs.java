package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import ie.calronia.api.models.Card;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed navigation arguments for the unblock-card screen, holding one required card. fromBundle
 * reads the "selectedCard" entry and throws when it is absent or null, so an instance built that
 * way never holds a null card. equals, hashCode and toString depend on that card alone.
 */
public final class UnblockCardPinFragmentArgs implements NavArgs {
  /**
   * Single holder of fromBundle in the shape of a Kotlin companion object; the static fromBundle
   * delegates to it.
   */
  public static final Companion Companion = new Companion();
  @NotNull
  private final Card selectedCard;

  public UnblockCardPinFragmentArgs(@NotNull Card selectedCard) {
    this.selectedCard = selectedCard;
  }

  @NotNull
  public final Card getSelectedCard() {
    return this.selectedCard;
  }

  @NotNull
  public static final UnblockCardPinFragmentArgs fromBundle(@NotNull Bundle bundle) {
    return Companion.fromBundle(bundle);
  }

  public boolean equals(@Nullable Object other) {
    if (this != other) {
      if (other instanceof UnblockCardPinFragmentArgs) {
        UnblockCardPinFragmentArgs args = (UnblockCardPinFragmentArgs)other;
        if (Intrinsics.areEqual(this.selectedCard, args.selectedCard)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public int hashCode() {
    Card card = this.selectedCard;
    // The null check gives 0 for a card passed as null through the constructor, which the NotNull
    // annotation does not block at runtime.
    return card != null ? card.hashCode() : 0;
  }

  @NotNull
  public String toString() {
    return "UnblockCardPinFragmentArgs(selectedCard=" + this.selectedCard + ")";
  }

  public static final class Companion {
    private Companion() {
    }

    @NotNull
    public final UnblockCardPinFragmentArgs fromBundle(@NotNull Bundle bundle) {
      // Setting the class loader lets the bundle unmarshal this app's Card class before the entry
      // is read.
      bundle.setClassLoader(UnblockCardPinFragmentArgs.class.getClassLoader());
      Card card;
      if (bundle.containsKey("selectedCard")) {
        // Card's type is fixed, so this check either always passes or always throws; it passes
        // when Card is Parcelable or Serializable.
        if (!Parcelable.class.isAssignableFrom(Card.class) && !Serializable.class.isAssignableFrom(Card.class)) {
          throw new UnsupportedOperationException(Card.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }

        card = (Card)bundle.get("selectedCard");
        if (card == null) {
          throw new IllegalArgumentException("Argument \"selectedCard\" is marked as non-null but was passed a null value.");
        }
      } else {
        throw new IllegalArgumentException("Required argument \"selectedCard\" is missing and does not have an android:defaultValue");
      }

      return new UnblockCardPinFragmentArgs(card);
    }
  }
}
