package ie.calronia.ptsbandroid.features.managecardsandpins.ui.viewmodels

import androidx.lifecycle.ViewModel
import ie.calronia.api.models.Card
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository

/** The user's cards for the carousel, and the one the carousel shows. */
class CardsViewModel(private val repository: CardPinRepository) : ViewModel() {

    val cards = ResultLiveData<List<Card>>()

    /** The card on the carousel's current page; null before the cards are in. */
    var selectedCard: Card? = null
        private set

    fun loadCards(analyticsPage: String?, analyticsPreviousPage: String?) {
        repository.getCards(analyticsPage, analyticsPreviousPage, cards)
    }

    fun onCardSelected(position: Int) {
        selectedCard = cards.value?.data?.getOrNull(position)
    }
}
