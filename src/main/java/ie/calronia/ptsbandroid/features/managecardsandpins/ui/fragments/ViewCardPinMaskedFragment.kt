/*
 * Shows a card's PIN only while a button is held down and keeps it masked otherwise. It reacts to
 * timeout and loaded signals from a PinMaskedViewModel. onViewCreated first sets up the view
 * model, which is scoped to the activity and reset here. It then reads the card from the
 * navigation arguments and binds the views. The LiveData observers route into handleTimeout and
 * handleLoaded, which lock the screen and show a dialog whose dismissal navigates away. Touch-down
 * and touch-up on the display button swap between the revealed and masked states. Every resume
 * after the first asks the view model to refresh.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.nearform.ptsb.R
import ie.calronia.api.models.Card
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.utils.Logger
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.viewmodels.PinMaskedViewModel
import ie.calronia.ptsbandroid.ui.activities.WebViewActivity
import ie.calronia.ptsbandroid.ui.dialogs.InfoDialog
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment

class ViewCardPinMaskedFragment : PtsbBaseFragment() {

    private val args: ViewCardPinMaskedFragmentArgs by navArgs()
    private lateinit var viewModel: PinMaskedViewModel
    private lateinit var toolbar: ActionBar
    private lateinit var tvHeading: TextView
    private lateinit var tvMessage1: TextView
    private lateinit var btnDisplay: Button
    private lateinit var ivPin: ImageView
    private lateinit var groupMasked: Group
    private lateinit var groupUnMasked: Group
    private lateinit var card: Card

    private lateinit var spaceToolbar: View
    /**
     * Lets onResume skip refresh on the first resume, because setupViewModel has just reset the
     * view model.
     */
    private var firstResume = true

    /**
     * Tells the view model the PIN is visible, then hides the action bar. The spacer, whose height
     * bindViews set to the bar's height, is shown in its place. The PIN image comes from the view
     * model's bitmap.
     */
    private fun showPin() {
        viewModel.onPinShown()
        toolbar.hide()
        spaceToolbar.visibility = View.VISIBLE
        groupMasked.visibility = View.INVISIBLE
        groupUnMasked.visibility = View.VISIBLE
        ivPin.setImageBitmap(viewModel.pinBitmap())
        AnalyticsTracker.INSTANCE.logEvent(AnalyticsTracker.AnalyticsEvent.VIEW_PIN_SHOW_PIN, null)
    }

    /**
     * Puts the screen back in its masked layout with the timeout image. It disables the button so
     * the PIN cannot be revealed again before the dialog leaves.
     */
    private fun showTimeoutDialog() {
        toolbar.show()
        spaceToolbar.visibility = View.GONE
        groupMasked.visibility = View.VISIBLE
        groupUnMasked.visibility = View.INVISIBLE
        ivPin.setImageResource(R.drawable.ic_pin_timeout_logo)
        btnDisplay.isEnabled = false

        InfoDialog.newInstance(
            getString(R.string.view_card_pin_alert_timeout_title),
            getString(R.string.view_card_pin_alert_timeout_message),
            getString(R.string.ok),
            100,
            false
        ).apply {
            setOnDismissListener {
                // The dialog can outlive the fragment's view. Without this check,
                // findNavController would be handed a null view.
                if (this@ViewCardPinMaskedFragment.view != null) {
                    Navigation.findNavController(this@ViewCardPinMaskedFragment.view!!).navigateUp()
                }
            }
        }.show(activity!!.supportFragmentManager, "alert_dialog")
        AnalyticsTracker.INSTANCE.logEvent(AnalyticsTracker.AnalyticsEvent.VIEW_PIN_TIMEOUT, null)
    }

    private fun handleLoaded(loaded: Boolean) {
        // A false value is ignored, so only a true emission locks the screen.
        if (loaded) {
            showLoadedTimeoutDialog()
        }
    }

    private fun handleTimeout(timeout: Boolean) {
        if (timeout) showTimeoutDialog()
    }

    private fun showMaskedPin() {
        toolbar.show()
        spaceToolbar.visibility = View.GONE
        groupMasked.visibility = View.VISIBLE
        groupUnMasked.visibility = View.INVISIBLE
        ivPin.setImageResource(R.drawable.ic_pin_mask)
    }

    private fun setupViewModel() {
        val factory = ViewModelFactory()
        // The view model is scoped to the activity, so it survives this fragment and is shared
        // with other fragments of the same activity. reset clears whatever state an earlier visit
        // left in it.
        viewModel = ViewModelProvider(requireActivity(), factory)
            .get(PinMaskedViewModel::class.java)
        viewModel.reset()
        // Inside the lambda, this is the fragment. LiveData delivers only once viewLifecycleOwner
        // is started, which happens after onViewCreated, so the lateinit views are bound by then.
        viewModel.timeoutLiveData().observe(viewLifecycleOwner, Observer { onTimeoutChanged(this, it) })
        viewModel.loadedLiveData().observe(viewLifecycleOwner, Observer { onLoadedChanged(this, it) })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {
        view!!.findViewById<ViewGroup>(R.id.container_content)
        // Both the cast and the !! throw if the host is not an AppCompatActivity with an action
        // bar.
        toolbar = (activity as AppCompatActivity).supportActionBar!!
        tvHeading = view!!.findViewById(R.id.tv_heading)
        // Needs card to be assigned first, which is why onViewCreated reads the arguments before
        // calling bindViews.
        tvHeading.text = String.format(
            resources.getString(R.string.view_card_pin_heading),
            card.accountDescription,
            card.accountLast4Digits
        )
        tvMessage1 = view!!.findViewById(R.id.tv_message_1)
        tvMessage1.text = resources.getString(R.string.view_card_pin_message_1)
        spaceToolbar = view!!.findViewById(R.id.space_toolbar)
        spaceToolbar.layoutParams.height = toolbar.height
        btnDisplay = view!!.findViewById<Button>(R.id.btn_display_pin).apply {
            // A touch listener is used instead of a click listener so the PIN shows only while the
            // finger is down. Returning true on ACTION_DOWN keeps the rest of the gesture coming
            // to this view. Setting isPressed by hand gives the pressed look, since no click
            // handling does it. ACTION_CANCEL is treated like a release so the PIN is re-masked if
            // the gesture is stolen. Moves and other actions return false.
            setOnTouchListener { view, event ->
                return@setOnTouchListener when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.isPressed = true
                        onDisplayPressed()
                        true
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        view.isPressed = false
                        onDisplayReleased()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }
        ivPin = view!!.findViewById(R.id.iv_pin)
        groupMasked = view!!.findViewById(R.id.group_masked)
        groupMasked.visibility = View.VISIBLE
        groupUnMasked = view!!.findViewById(R.id.group_unmasked)
        groupUnMasked.visibility = View.INVISIBLE
    }

    /**
     * Same lock as showTimeoutDialog, with a different message. On dismissal it pops back to the
     * manage-cards destination, keeping that destination, instead of going up one step.
     */
    private fun showLoadedTimeoutDialog() {
        toolbar.show()
        spaceToolbar.visibility = View.GONE
        groupMasked.visibility = View.VISIBLE
        groupUnMasked.visibility = View.INVISIBLE
        ivPin.setImageResource(R.drawable.ic_pin_timeout_logo)
        btnDisplay.isEnabled = false

        InfoDialog.newInstance(
            getString(R.string.view_card_pin_alert_timeout_loaded_title),
            getString(R.string.view_card_pin_alert_timeout_loaded_message),
            getString(R.string.ok),
            593,
            false
        ).apply {
            setOnDismissListener {
                if (this@ViewCardPinMaskedFragment.view != null) {
                    Navigation.findNavController(this@ViewCardPinMaskedFragment.view!!)
                        .popBackStack(R.id.destManageCardsAndPinsFragment, false)
                }
            }
        }.show(activity!!.supportFragmentManager, "alert_dialog")
        AnalyticsTracker.INSTANCE.logEvent(AnalyticsTracker.AnalyticsEvent.VIEW_PIN_LOADED_TIMEOUT, null)
    }

    /**
     * Inflates the options menu holding the help item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_view_card_pin, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_view_card_pin_masked, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The help item opens the PIN help page in WebViewActivity with a bottom slide-in
        // animation. Any other item goes to the superclass.
        return if (item.itemId == R.id.Help) {
            Logger.debug(
                this,
                "Help! pinurl:$pinhelpurl loginurl: $loginhelpurl"
            )
            val intent = Intent(activity!!, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRA_TITLE, getString(R.string.manage_cards_view_pin_help_title))
            intent.putExtra(WebViewActivity.EXTRA_URL, pinhelpurl)
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold)
            return true
        } else
            super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Later resumes, such as returning from the help page, call refresh. The flag belongs to
        // this fragment instance, so a newly created fragment starts over.
        if (firstResume)
            firstResume = false
        else
            viewModel.refresh()
        AnalyticsTracker.INSTANCE.logScreenView(
            activity!!,
            AnalyticsTracker.ScreenName.VIEW_CARD_PIN,
            AnalyticsTracker.ScreenClass.MANAGE_CARDS
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity!!.setTitle(R.string.view_card_pin_title)
        // Without this, onCreateOptionsMenu is not called and the help item never appears.
        setHasOptionsMenu(true)
        setupViewModel()
        card = args.selectedCard
        Logger.debug(this, "card:$card")
        bindViews()
    }

    companion object {
        private const val pinhelpurl = "https://www.bank.example/app-content/mobile-app-pin-help/"
        private const val loginhelpurl = "https://www.bank.example/app-content/mobile-app-internal-help/"

        /**
         * These companion helpers take the fragment explicitly, or as an extension receiver, and
         * just forward to its private methods.
         */
        @JvmStatic
        private fun onTimeoutChanged(fragment: ViewCardPinMaskedFragment, timeout: Boolean) =
            fragment.handleTimeout(timeout)

        @JvmStatic
        private fun onLoadedChanged(fragment: ViewCardPinMaskedFragment, loaded: Boolean) =
            fragment.handleLoaded(loaded)

        @JvmStatic
        private fun ViewCardPinMaskedFragment.onDisplayReleased() {
            showMaskedPin()
        }

        @JvmStatic
        private fun ViewCardPinMaskedFragment.onDisplayPressed() {
            showPin()
        }
    }

    /**
     * Returns a PinMaskedViewModel backed by a new CardPinRepository, whatever modelClass is
     * requested. It is therefore only meant for that view model type.
     */
    internal class ViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PinMaskedViewModel(CardPinRepository()) as T
    }
}
