/*
 * Shows the user's cards in a swipeable carousel and offers view PIN, unblock PIN, lost/stolen and
 * travel note actions for the card currently selected. onCreate builds a fragment-scoped
 * CardsViewModel and an activity-scoped PinMaskedViewModel. onViewCreated binds the views,
 * observes card and PIN results, then starts the card load. Card results decide which of four
 * containers is visible, and the carousel's page callback tells CardsViewModel which card is
 * selected so the menu handlers and revealPin can read it. The SCA hooks inherited from
 * BaseScaFragment reuse the same visibility helpers.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2

import com.nearform.ptsb.R

import ie.calronia.api.models.Card
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod
import ie.calronia.ptsbandroid.base.utils.Logger
import ie.calronia.ptsbandroid.base.view.ConstraintProgressBar
import ie.calronia.ptsbandroid.base.view.ThreeLineMenuItem
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.data.resource.Resource.Status.ERROR
import ie.calronia.ptsbandroid.data.resource.Resource.Status.LOADING
import ie.calronia.ptsbandroid.data.resource.Resource.Status.SUCCESS
import ie.calronia.ptsbandroid.features.managecardsandpins.adapters.CardsCarouselAdapter
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.viewmodels.CardsViewModel
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.viewmodels.PinMaskedViewModel
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker as AnalyticsHelper
import ie.calronia.ptsbandroid.helpers.TextViewUtils
import ie.calronia.ptsbandroid.helpers.ViewUtils
import ie.calronia.ptsbandroid.ui.activities.TravelNoteActivity
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog
import ie.calronia.ptsbandroid.ui.fragments.sca.BaseScaFragment

import me.relex.circleindicator.CircleIndicator3

import okhttp3.ResponseBody

class ManageCardsAndPinsFragment : BaseScaFragment() {

    /**
     * Fragment-scoped, and holds the cards LiveData and the selected card. The menu listeners,
     * revealPin and showCardArtwork all read selectedCard from it.
     */
    private lateinit var viewModel: CardsViewModel
    /**
     * Scoped to the activity, so its pinResult outlives this fragment's view. That is why
     * showCardArtwork resets a consumed SUCCESS before leaving the screen.
     */
    private lateinit var pinMaskedViewModel: PinMaskedViewModel

    /**
     * The four containers below are switched by the show* helpers. showContent, showWiseMenLoading
     * and showEmptyState set all four; showLoading and showContentAfterLoading change only some of
     * them.
     */
    private lateinit var containerLoading: ConstraintProgressBar
    private lateinit var containerWiseMenLoading: ViewGroup
    private lateinit var containerContent: ViewGroup
    private lateinit var containerEmpty: ViewGroup

    /**
     * Bound in setupCarousel rather than with the other views in onViewCreated, so it is usable
     * only after setupCarousel has run.
     */
    private lateinit var indicator: CircleIndicator3
    private lateinit var viewPager: ViewPager2
    private lateinit var adapter: CardsCarouselAdapter

    private lateinit var tvEmptyMessage: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching; container only supplies layout params.
        return inflater.inflate(R.layout.fragment_manage_cards_and_pins, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A custom factory is needed because CardsViewModel takes a repository. The unchecked cast
        // holds because this factory is only reached through the get call for CardsViewModel
        // below.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CardsViewModel(CardPinRepository()) as T
            }
        }).get(CardsViewModel::class.java)

        // Using the activity as owner means any fragment in this activity that asks the activity's
        // provider for PinMaskedViewModel gets this same instance.
        pinMaskedViewModel = ViewModelProviders.of(
            requireActivity(),
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return PinMaskedViewModel(CardPinRepository()) as T
                }
            }).get(PinMaskedViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including when returning from the screens the menu items open.
        pinMaskedViewModel.refresh()

        // activity!! throws if the fragment is detached; during onResume it is attached.
        AnalyticsTracker.INSTANCE.logScreenView(
            activity!!,
            AnalyticsTracker.ScreenName.MANAGE_CARDS,
            AnalyticsTracker.ScreenClass.MANAGE_CARDS
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity!!.setTitle(R.string.manage_cards_title)

        containerLoading = view.findViewById(R.id.container_loading)
        containerWiseMenLoading = view.findViewById(R.id.container_wise_men_loading)
        containerContent = view.findViewById(R.id.container_content)
        containerEmpty = view.findViewById(R.id.container_empty)
        viewPager = view.findViewById(R.id.viewpager_cards)
        tvEmptyMessage = view.findViewById(R.id.tv_no_cards_message)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack observers.
        pinMaskedViewModel.pinResult.observe(viewLifecycleOwner,
            Observer<Resource<ResponseBody>?> { pinResource ->
                pinResource?.let { showCardArtwork(it) } // null once reset
            })

        // Must run before the cards observer is registered. LiveData delivers an already-set value
        // on observe, and showCards then needs adapter and indicator to exist.
        setupCarousel()
        bindMenuItems(view)

        viewModel.cards.observe(viewLifecycleOwner, Observer { cardsResults ->
            showCards(cardsResults)
        })

        // Load cards
        viewModel.loadCards(
            AnalyticsHelper.getInstance().apiRequestHeader,
            AnalyticsHelper.getInstance().apiRequestHeader
        )
    }

    // Show cards
    private fun showCards(resource: Resource<List<Card>>) {
        // For example, three cards show the content and give the adapter three pages, while one
        // card also hides the dot indicator. A SUCCESS with null or an empty list shows the empty
        // state instead.
        when (resource.status) {
            SUCCESS -> {
                val data = resource.data
                if (data == null || data.isEmpty()) {
                    showEmptyState()
                } else {
                    showContent()
                    if (data.size == 1) {
                        indicator.visibility = View.GONE
                    }
                    adapter.setCards(data)
                }
            }
            // Errors are logged and the loader goes; the error itself is shown by the base handler.
            ERROR -> {
                Logger.error(this, "Errror getting cards", resource.error)
                showContent()
            }
            // LOADING and any other status show the wise-men loader, not the plain one.
            LOADING -> showWiseMenLoading()
            else -> {
                showWiseMenLoading()
            }
        }
    }

    // Handle the result of the PIN image request
    private fun showCardArtwork(pinResource: Resource<ResponseBody>) {
        when (pinResource.status) {
            SUCCESS -> {
                // Relies on revealPin being reached only with a selected card, because that is the
                // only path that issues the PIN request.
                val card: Card = viewModel.selectedCard!!
                val action = ManageCardsAndPinsFragmentDirections.actionToViewCardPinMasked(card)
                Navigation.findNavController(view!!).navigate(action)
                // LiveData redelivers its latest value to new observers. Without this reset,
                // coming back to a recreated view would see the old SUCCESS and navigate again.
                pinMaskedViewModel.pinResult.reset()
            }
            // The PIN request uses the plain loading overlay, which hides the content with an
            // animation.
            LOADING -> showLoading()
            ERROR -> {
                Logger.warn(this, "Error loading image")
                showContent()
            }
            else -> {
                showLoading()
            }
        }
    }

    // Handle menu clicks
    private fun bindMenuItems(rootView: View) {
        val mi_view_pin: ThreeLineMenuItem = rootView.findViewById(R.id.mi_view_pin)
        mi_view_pin.setOnClickListener {
            // The == true check treats a null card and a null flag as unavailable, so both show
            // the alert.
            if (viewModel.selectedCard?.pinRevealAvailable == true) {
                revealPin()
            } else {
                showPinRevealUnavailableAlert()
            }
        }

        val mi_unblock__pin: ThreeLineMenuItem = rootView.findViewById(R.id.mi_unblock__pin)
        mi_unblock__pin.setOnClickListener {
            // Unblocking is gated on the same pinRevealAvailable flag as viewing the PIN.
            if (viewModel.selectedCard?.pinRevealAvailable == true) {
                val action =
                    ManageCardsAndPinsFragmentDirections.actionToUnblockCardPin(viewModel.selectedCard!!)
                Navigation.findNavController(rootView).navigate(action)
                onNavigatedAway()
            } else {
                showPinRevealUnavailableAlert()
            }
        }

        val mi_lost_stolen: ThreeLineMenuItem = rootView.findViewById(R.id.mi_lost_stolen)
        mi_lost_stolen.setOnClickListener {
            Navigation.findNavController(rootView)
                .navigate(R.id.action_destManageCardsAndPinsFragment_to_destLostStolenCardFragment)
            onNavigatedAway()
        }

        val mi_travel_note: ThreeLineMenuItem = rootView.findViewById(R.id.mi_travel_note)
        mi_travel_note.setOnClickListener {
            Logger.debug(this, "Clicked4")
            // Travel note is a separate activity started with an Intent, not a navigation-graph
            // destination.
            val myIntent = Intent(context, TravelNoteActivity::class.java)
            this@ManageCardsAndPinsFragment.startActivity(myIntent)
            onNavigatedAway()
        }
    }

    // Alert shown when PIN reveal is not available for the selected card
    private fun showPinRevealUnavailableAlert() {
        val dialog: AlertErrorDialog = AlertErrorDialog.newInstance(
            AlertErrorDialog.AlertType.ALERT,
            getString(R.string.manage_cards_pin_reveal_not_available_alert_heading),
            getString(R.string.manage_cards_pin_reveal_not_available_alert_message), 0
        )
        // The dialog is shown on the activity's fragment manager under the tag error_dialog.
        dialog.show(activity!!.supportFragmentManager, "error_dialog")
    }

    /**
     * Leaves containerEmpty untouched.
     */
    private fun showLoading() {
        containerLoading.visibility = View.VISIBLE
        containerWiseMenLoading.visibility = View.GONE
        ViewUtils.setVisibilityAnimated(containerContent, false)
    }

    /**
     * Used by the SCA hooks and touches only two containers. Whatever state the wise-men loader
     * and empty container are in is kept.
     */
    private fun showContentAfterLoading() {
        containerLoading.visibility = View.GONE
        ViewUtils.setVisibilityAnimated(containerContent, true)
    }

    private fun showContent() {
        containerLoading.visibility = View.GONE
        containerWiseMenLoading.visibility = View.GONE
        containerContent.visibility = View.VISIBLE
        containerEmpty.visibility = View.GONE
        ViewUtils.setVisibilityAnimated(containerContent, true)
    }

    private fun showWiseMenLoading() {
        containerLoading.visibility = View.GONE
        containerWiseMenLoading.visibility = View.VISIBLE
        containerContent.visibility = View.GONE
        containerEmpty.visibility = View.GONE
    }

    /**
     * Any link clicked in the message calls the support number from resources, whatever the link's
     * URL. Each call sets a fresh movement method.
     */
    private fun showEmptyState() {
        TextViewUtils.applyTextStyle(tvEmptyMessage)
        TextViewUtils.linkify(tvEmptyMessage)
        tvEmptyMessage.setMovementMethod(object : LinkClickMovementMethod() {
            override fun onLinkClick(url: String) {
                ptsbActivity.callSupport(getString(R.string.manage_cards_no_cards_message_phone))
            }
        });

        containerLoading.visibility = View.GONE
        containerWiseMenLoading.visibility = View.GONE
        containerContent.visibility = View.GONE
        containerEmpty.visibility = View.VISIBLE
    }

    // Setup swipeable cards carousel
    private fun setupCarousel() {
        adapter = CardsCarouselAdapter()
        viewPager.adapter = adapter
        // Turning off clipping lets neighbouring pages draw into the pager's padding. Keeping
        // three pages attached on each side lets those neighbours exist while the carousel is at
        // rest.
        viewPager.clipToPadding = false
        viewPager.clipChildren = false
        viewPager.offscreenPageLimit = 3
        val pageMargin = resources.getDimensionPixelOffset(R.dimen.pageMargin)
        val offset = resources.getDimensionPixelOffset(R.dimen.offset)
        viewPager.setPageTransformer { page, position ->
            val pager = page.parent.parent as ViewPager2
            // Worked example: with pageMargin 16 and offset 40, the page at position 1 gets 1 ×
            // -(2×40+16) = -96, which pulls the next card left so it peeks. The centred page at
            // position 0 gets 0, and RTL layouts flip the sign.
            val offset = position * -(2 * offset + pageMargin)
            if (pager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) {
                if (ViewCompat.getLayoutDirection(pager) == View.LAYOUT_DIRECTION_RTL) {
                    page.translationX = -offset
                } else {
                    page.translationX = offset
                }
            } else {
                page.translationY = offset
            }
            // Re-measure the page and resize the pager to its height
            page.post {
                // Posting waits for layout so page.width is real. An exact width with an
                // unspecified height yields the page's natural height.
                val wspec = View.MeasureSpec.makeMeasureSpec(page.width, View.MeasureSpec.EXACTLY)
                val hspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                page.measure(wspec, hspec)

                //Adjust Height
                if (viewPager.layoutParams.height != page.measuredHeight) {
                    val layoutParams = viewPager.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = page.measuredHeight
                    viewPager.layoutParams = layoutParams
                }
            }
        }
        // Captured by the callback below. The first onPageSelected call counts as the initial
        // selection and is not logged; every later call is logged as a carousel interaction.
        var initialSelection = true
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Updates the selection before the analytics call reads selectedCard!! for the
                // artwork code.
                viewModel.onCardSelected(position)

                if (!initialSelection) {
                    // Log swipe event
                    AnalyticsTracker.INSTANCE.logEvent(
                        AnalyticsTracker.AnalyticsEvent.MANAGE_CARDS_CAROUSEL_INTERACTION,
                        mapOf(AnalyticsTracker.ParamKey.MANAGE_CARDS_CARD to viewModel.selectedCard!!.artwork.code))
                }
                initialSelection = false
            }
        })
        // Needs the fragment's view, so setupCarousel depends on being called from onViewCreated.
        indicator = view!!.findViewById(R.id.vp_indicator)
        indicator.setViewPager(viewPager)
        // Keeps the dots in step when setCards changes the item count.
        adapter.registerAdapterDataObserver(indicator.adapterDataObserver)
    }

    /**
     * The base class's loading hook, mapped onto the plain overlay.
     */
    override fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            showLoading()
        } else {
            showContentAfterLoading()
        }
    }

    /**
     * A retry repeats the PIN reveal for whichever card is selected now. Otherwise the loading
     * overlay is cleared.
     */
    override fun onProgressChanged(isRetry: Boolean) {
        if (!isRetry) {
            showContentAfterLoading()
        } else {
            revealPin()
        }
    }

    // Pin Reveal
    private fun revealPin() {
        // Does nothing, with no feedback, when no card is selected or the selected card has no
        // token.
        val selectedCard = viewModel.selectedCard
        selectedCard?.let {
            it.token?.let { andRefreshToken ->
                pinMaskedViewModel.revealPin(
                    AnalyticsHelper.getInstance().apiRequestHeader,
                    AnalyticsHelper.getInstance().apiRequestHeader,
                    andRefreshToken
                )
            }
        }
    }

    override fun handleApiErrorResponse(event: ApiErrorResponseReceivedEvent?) {

        // Only the first validation error is inspected. Id 6474 switches to the empty state, with
        // the view change posted to the UI thread; every other id, and an answer without any, goes
        // to the base handler.
        event?.errorData?.validationErrors?.firstOrNull().apply {
            when (this?.id) {
                6474 -> requireActivity().runOnUiThread {
                    showEmptyState()
                }
                else -> super.handleApiErrorResponse(event)
            }
        }
    }
}
