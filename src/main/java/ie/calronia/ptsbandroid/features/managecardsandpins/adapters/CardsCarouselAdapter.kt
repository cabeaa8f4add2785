/*
 * Backs the cards carousel with its own copy of the card list. It creates one full-size CardView
 * per page and fills it from the card at that position on each bind.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ie.calronia.api.models.Card
import ie.calronia.ptsbandroid.ui.cards.CardView

/** The pages of the cards carousel (a ViewPager2): one CardView per card. */
class CardsCarouselAdapter : RecyclerView.Adapter<CardsCarouselAdapter.CardHolder>() {

    private val cards = mutableListOf<Card>()

    /**
     * Copies the given cards rather than keeping the caller's list, then redraws every page. An
     * empty list leaves the carousel with no pages.
     */
    fun setCards(cards: List<Card>) {
        this.cards.clear()
        this.cards.addAll(cards)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view = CardView(parent.context)
        // ViewPager2 pages must fill the pager.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return CardHolder(view)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = cards[position]
        holder.cardView.showCard(card.artwork, card.accountDescription, null, card.cardLast4Digits, card.embossedName)
    }

    override fun getItemCount(): Int = cards.size

    class CardHolder(val cardView: CardView) : RecyclerView.ViewHolder(cardView)
}
