/*
 * Runs the account-application flow as one activity around a navigation graph, and sets the
 * toolbar title, the up button and the cancel/help action for each destination it reaches. A
 * saved-state factory builds the AccountApplicationViewModel, whose navigation and loading
 * LiveData can also change the up button and the cancel action. The activity is on the Otto event
 * bus only between onResume and onPause, where it handles timeout, result, user-interaction and
 * cancel events. Each resume starts the session service unless the SCA flag sends the user home,
 * and a real finish clears the draft, logs out, clears tokens and stops that service.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.SavedStateRegistryOwner
import com.squareup.otto.Subscribe
import ie.calronia.api.service.APIService
import app.events.bus.EventBusHolder
import ie.calronia.api.auth.DPSessionManager
import ie.calronia.api.auth.OAuthTimeoutEvent
import ie.calronia.api.models.responses.ErrorData
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationViewModel
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.base.utils.Logger
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.events.ui.CancelEvent
import ie.calronia.ptsbandroid.events.ui.UserInteractionEvent
import ie.calronia.ptsbandroid.models.events.IntResultEvent
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.InactivityAlertDialog
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationBaseFragment
import ie.calronia.ptsbandroid.features.application.account.ui.fragment.ApplicationHelpFragment
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog
import app.repo.dp.BaseDPRepository
import app.repo.dp.BaseDPRepository.AuthProvider
import com.nearform.ptsb.R
import kotlinx.coroutines.launch
import java.util.EnumMap

class ApplicationActivity : PtsbBaseActivity() {
    private var navController: NavController? = null
    private var toolbar: Toolbar? = null

    /**
     * viewModels caches the model in the activity's ViewModelStore, so the factory runs once and
     * the same model survives recreation; the empty Bundle means the handle holds no default
     * arguments.
     */
    protected val viewModel: AccountApplicationViewModel by viewModels { ViewModelFactory(this, this, Bundle()) }

    class ViewModelFactory(
        private val context: Context,
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Returns an AccountApplicationViewModel whatever modelClass asks for, backed by a new
            // AccountApplicationRepository built from the activity context.
            return AccountApplicationViewModel(handle, AccountApplicationRepository(context)) as T
        }
    }

    /**
     * Set while the help sheet has just been opened, so that cancelEvent ignores further cancel
     * events until the delayed reset clears it.
     */
    private var helpShown = false
    private val helpDialogTag = "HELP_DIALOG_FRAGMENT_TAG"

    /**
     * Request code given to the error dialog; onDialogResult finishes the activity when an
     * IntResultEvent carries 999.
     */
    private val finishRequestCode = 999;
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_base_nav
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupDrawerWithHomeButton(HomeButtonState.BACK)

        // Must follow super.onCreate, because the view container_body_nav has to exist before its
        // controller can be found.
        navController = findNavController(R.id.container_body_nav)

        toolbar = findViewById(R.id.toolbar)
        // When the intent names a start screen, the graph is inflated again with that id as its
        // start destination and then replaces the current graph, so the flow opens there. Without
        // the extra, the graph from the layout stays as it is.
        if (intent.hasExtra("ApplicationActivityStartDestination")) {
            val inflater = navController!!.navInflater
            val graph = inflater.inflate(R.navigation.nav_graph_application_account)
            graph.setStartDestination(
                intent.getIntExtra(
                    "ApplicationActivityStartDestination",
                    0
                )
            )
            navController!!.graph = graph
        }

        // Runs on every destination change. The title uses the destination label and falls back to
        // the default application title when the label is null.
        navController!!.addOnDestinationChangedListener { _, destination, _ ->
            getToolbar()!!.title =
                destination.label ?: getString(R.string.title_activity_account_application)

            // The up/home button shows on every screen except these result, edit and confirmation
            // screens, where the navigation icon is also removed; ids listed twice do not change
            // the result.
            if (destination.id != R.id.applicationSuccessFragment &&
                destination.id != R.id.applicationAdditionalDetailsEditFragment &&
                destination.id != R.id.applicationRegulatoryDetailsEditFragment &&
                destination.id != R.id.applicationResultUnsuccessfulFragment &&
                destination.id != R.id.applicationResultReferredFragment &&
                destination.id != R.id.applicationDocumentProcessingFragment &&
                destination.id != R.id.applicationDocumentSuccessFragment &&
                destination.id != R.id.applicationSearchAddressFragment &&
                destination.id != R.id.applicationDeviceRegisteredFragment &&
                destination.id != R.id.applicationEnablePushNotificationFragment &&
                destination.id != R.id.applicationEditPersonalDetailsFragment &&
                destination.id != R.id.applicationCanNotProgressFragment &&
                destination.id != R.id.applicationSuccessFragment &&
                destination.id != R.id.applicationCanNotProgressFragment
                ) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setHomeButtonEnabled(true)
            } else {
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setHomeButtonEnabled(false)
                mToolbar.navigationIcon = null
            }

            // The help/cancel menu action shows everywhere except on these screens.
            if (destination.id != R.id.applicationNextStepsFragment &&
                destination.id != R.id.applicationDocumentProcessingFragment &&
                destination.id != R.id.applicationProductsAndServicesThirdPartyFragment &&
                destination.id != R.id.applicationSuccessFragment &&
                destination.id != R.id.applicationDeviceRegisteredFragment &&
                destination.id != R.id.applicationEnablePushNotificationFragment &&
                destination.id != R.id.applicationDocumentLimitFragment &&
                destination.id != R.id.applicationCantLoginFragment &&
                destination.id != R.id.applicationResultReferredFragment &&
                destination.id != R.id.applicationEcCannotProgressAmlFragment &&
                destination.id != R.id.applicationEcPersonalDetailsFragment &&
                destination.id != R.id.applicationEcAddressDetailsFragment
            ) {
                showAppCancel(true, R.string.account_application_menu_help)
            } else {
                showAppCancel(false)
            }
        }

        // This can override the up button state set by the destination listener; whichever of the
        // two fires last decides it.
        viewModel.navigationEnabled.observe(this) { enabled ->
            supportActionBar!!.setDisplayHomeAsUpEnabled(enabled)
            supportActionBar!!.setHomeButtonEnabled(enabled)
        }
        // The cancel action follows the loading flag, so it shows while loading is true and hides
        // when loading is false, over whatever the destination listener chose.
        viewModel.loading.observe(
            this,
            Observer<Boolean?> { loading -> showAppCancel(loading!!) })
        mTvTitle.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        // Devices running Marshmallow or lower get an error dialog that closes the screen
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // The dialog carries finishRequestCode, so its result reaches onDialogResult and
            // closes the screen.
            showErrorDialog(
                R.string.account_application_error_device_specifications_title,
                R.string.account_application_error_device_specifications_message,
                R.string.ok
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The draft, the session and its tokens are dropped only when the activity is really
        // finishing, so they survive recreation such as rotation.
        if (isFinishing) {
            // Clears the draft only when one exists, so a finished flow does not leave stale
            // answers for the next launch.
            if (ApplicationDraft.hasCurrent()) {
                ApplicationDraft.current = null
            }
            clearSessionAndStopService()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register call in onResume, so bus events arrive only while this screen is
        // in the foreground.
        EventBusHolder.getBus().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBusHolder.getBus().register(this)

        // Restores the title from the current destination, using the same label fallback as the
        // destination listener; a graph must be set, since currentDestination is force-unwrapped.
        toolbar!!.title = if (navController!!.currentDestination!!.label != null)
            navController!!.currentDestination!!.label
        else
            getString(R.string.title_activity_account_application)

        // The SCA flag is consumed before the redirect, so only the first resume after it was set
        // goes home; every other resume restarts the session service.
        if (ptsbApplication.isScaFlow) {
            ptsbApplication.isScaFlow = false
            navigateToHomeScreen(this)
        } else {
            BaseDPRepository.startSessionService(applicationContext)
        }
    }

    override fun onUserInactive(data: ErrorData?) {
        Logger.log(this, "ApplicationActivity received user inactive event")
        // When the API is unavailable, a local inactivity dialog is shown instead of the base
        // class's handling.
        if (!APIService.isApiAvailable()) {
            showInactivityDialog()
        } else {
            super.onUserInactive(data)
        }
    }

    /**
     * Undoes what onResume started: the view model logs out, stored tokens are cleared and the
     * DPSessionManager service is stopped.
     */
    private fun clearSessionAndStopService() {
        viewModel.logout()
        BaseDPRepository.clearTokens()
        stopService(Intent(this, DPSessionManager::class.java))
    }

    protected fun showInactivityDialog() {
        Logger.log(this, "Showing inactivity dialog")

        InactivityAlertDialog.companion.newInstance().show(supportFragmentManager, "inactivity_alert")
    }

    @Subscribe
    fun onOAuthTimeoutLogout(event: OAuthTimeoutEvent) {
        // Logs out through the view model before leaving for the home screen.
        viewModel.logout()
        navigateToHomeScreen(this)
    }


    @Subscribe
    fun onIntResultEvent(intResultEvent: IntResultEvent) {
        // Result 1 goes to every ApplicationBaseFragment currently inside the nav host.
        // ERR_DLG_CODE_API_REQUEST, 101, 102 and 119 go home, and any other value is ignored here.
        // onDialogResult receives the same event as well.
        if (intResultEvent.result == 1) {
            // Relies on the nav host being the primary navigation fragment, so that its child
            // fragments are the visible flow screens.
            val navHost = supportFragmentManager.primaryNavigationFragment as NavHostFragment
            val fragments = navHost.childFragmentManager.fragments

            for (fragment in fragments) {
                if (fragment is ApplicationBaseFragment) {
                    fragment.intResult(intResultEvent.result)
                }
            }
        } else if (intResultEvent.result == ApplicationBaseFragment.ERR_DLG_CODE_API_REQUEST) {
            navigateToHomeScreen(this)
        } else if (intResultEvent.result == 102 || intResultEvent.result == 101 || intResultEvent.result == 119) {
            navigateToHomeScreen(this)
        }
    }

    @Subscribe
    fun onUserInteraction(c: UserInteractionEvent?) {
        val authProvider = BaseDPRepository.getAuthProvider()
        // The token is refreshed on user interaction only for these two auth providers and only
        // while the current token is still valid. Running the refresh in viewModelScope cancels it
        // if the view model is cleared.
        if (authProvider === AuthProvider.DP_AUTH_USER_DEH ||
            authProvider === AuthProvider.DP_AUTH_USER_SYSTEM) {
            val token = BaseDPRepository.getAccessToken()
            if (token != null && token.isValid()) {
                viewModel.viewModelScope.launch {
                    viewModel.repo.refreshAccessToken()
                }
            }
        }
    }

    @Subscribe
    fun cancelEvent(event: CancelEvent) {
        // Example: two cancel events 200 ms apart open one sheet and log one analytics event,
        // because the second finds helpShown true. A tap after 1000 ms opens the sheet again.
        if (!helpShown) {
            helpShown = true
            val applicationHelpBottomSheet = ApplicationHelpFragment()
            applicationHelpBottomSheet.show(supportFragmentManager, helpDialogTag)

            // Logs which item was selected (help) under the CA_APPLICATION analytics event.
            val analyticsMap = EnumMap<ParamKey, String>(ParamKey::class.java)
            analyticsMap[ParamKey.CA_SELECT] = getString(ClickTarget.CA_SELECT_HELP.resId)
            AnalyticsTracker.INSTANCE.logEvent(AnalyticsEvent.CA_APPLICATION, analyticsMap)

            val runnable = Runnable { helpShown = false }
            // Posted on the main looper, so the reset runs on the same thread that reads the flag.
            Handler(Looper.getMainLooper()).postDelayed(runnable, 1000)
        }
    }

    /**
     * Returns the toolbar found in onCreate; it is null until onCreate has run.
     */
    fun getToolbar(): Toolbar? {
        return toolbar
    }

    @Subscribe
    fun onDialogResult(event: IntResultEvent) {
        // Only the finish request code closes the activity; every other result is left to
        // onIntResultEvent.
        if (event.result == finishRequestCode) {
            finish()
        }
    }

    private fun showErrorDialog(headingId: Int, messageId: Int, buttonId: Int) {
        // Builds an ERROR-type alert from the resolved string resources and tags it with
        // finishRequestCode, so its result can close this screen.
        val errorDialog = AlertErrorDialog.newInstance(
            AlertErrorDialog.AlertType.ERROR,
            getString(headingId),
            getString(messageId),
            getString(buttonId),
            finishRequestCode,
            false
        )

        errorDialog.show(supportFragmentManager, "error_dialog")
    }

}
