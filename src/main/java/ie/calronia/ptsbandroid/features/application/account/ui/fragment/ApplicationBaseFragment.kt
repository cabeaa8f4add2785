/*
 * Base behaviour for the fragments of the account application flow: two activity-scoped view
 * models shared by every fragment, plus helpers for dialogs, progress overlays, field validation
 * and analytics. Lookup results arrive as Resource values and are mapped onto drop-down selector
 * states, and a successful lookup can also apply a preselected option. Progress overlays are
 * inflated into the fragment's root view on demand and cached in fields between calls. Analytics
 * parameters are held in one shared map: setAnalyticsStep or logAnalyticsAlert clears it first,
 * and logAnalyticsSelection adds a selection to the current step before logging.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.viewbinding.ViewBinding
import com.google.android.material.snackbar.Snackbar
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.INSTANCE as AnalyticsManager
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget as ParamVal
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.documents.lookup.DocumentLookupRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationViewModel
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView
import ie.calronia.ptsbandroid.databinding.ContainerProgressBinding
import ie.calronia.ptsbandroid.databinding.ContainerTopProgressBinding
import ie.calronia.ptsbandroid.data.lookup.LookupItem
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.helpers.IntentLauncher
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity
import ie.calronia.ptsbandroid.ui.activities.WebViewActivity
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment
import java.util.EnumMap
import java.util.Locale
import network.api.client.error.ApiException

/**
 * Base fragment for the fragments within the Account Application workflow/task.
 *
 * The application view model is scoped at the activity level and shared
 * by every fragment in the task.
 */
abstract class ApplicationBaseFragment : PtsbBaseFragment() {
    private var activeUrl: String? = null
    /**
     * Cached binding for the full progress overlay; null means nothing is inflated, and hiding it
     * removes the view and resets this to null.
     */
    private var containerProgress: ContainerProgressBinding? = null
    /**
     * Cached binding for the top progress bar; once inflated it is kept and only its visibility is
     * toggled.
     */
    private var containerTopProgress: ContainerTopProgressBinding? = null
    /**
     * One EnumMap keyed by ParamKey, so each key holds at most one value and a later put replaces
     * the earlier one. Subclasses can read and change its entries but cannot replace the map.
     */
    protected var analyticParams: MutableMap<ParamKey, String> = EnumMap(ParamKey::class.java)
        private set
    protected val lookupsViewModel: AccountApplicationLookupsViewModel
            by activityViewModels {
            // The factory runs only when the activity has no instance yet, and it builds the
            // lookups model whatever modelClass is asked for, hence the unchecked cast.
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return AccountApplicationLookupsViewModel(
                        DocumentLookupRepository(requireContext())
                    ) as T
                }
            }
        }

    /**
     * Activity-scoped, so every fragment in the task reads and writes the same application state.
     */
    protected val applicationViewModel: AccountApplicationViewModel
            by activityViewModels {
            // Passes the activity as the repository context and this fragment as the saved-state
            // owner; the empty Bundle means the handle starts with no default arguments.
            ApplicationViewModelFactory(
                requireActivity(), this,
                Bundle()
            )
        }

    /**
     * Saved-state factory: the framework creates the SavedStateHandle and hands it to create,
     * which always builds an AccountApplicationViewModel backed by a new repository.
     */
    class ApplicationViewModelFactory(
        private val context: Context,
        private val owner: SavedStateRegistryOwner,
        defaultArgs: Bundle
    ) :
        AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String, modelClass: Class<T>, handle: SavedStateHandle
        ): T {
            return AccountApplicationViewModel(
                handle,
                AccountApplicationRepository(context)
            ) as T
        }
    }

    /**
     * Each color is resolved again on every read through requireContext, so it can only be read
     * while the fragment is attached.
     */
    protected val colorValid: Int
        get() = ContextCompat.getColor(
            requireContext(),
            R.color.validGreen
        )

    protected val colorError: Int
        get() = ContextCompat.getColor(
            requireContext(),
            R.color.red
        )

    protected val colorText: Int
        get() = ContextCompat.getColor(
            requireContext(),
            R.color.primaryTextColor
        )

    /**
     * Shortcut that always passes show = true.
     */
    protected fun handleLookupStateChange(
        list: Resource<List<LookupItem>>,
        view: PtsbFieldDropDownEditView
    ) {
        handleLookupStateChange(list, view, true)
    }

    /**
     * Maps a lookup status onto the selector state number and forwards show with it, except during
     * loading.
     */
    protected fun handleLookupStateChange(
        list: Resource<List<LookupItem>>, view: PtsbFieldDropDownEditView,
        show: Boolean
    ) {
        // Selector states: 0 = active, 1 = loading, 2 = failed
        when (list.status) {
            Resource.Status.SUCCESS -> {
                // An empty or null list on SUCCESS changes nothing, so the selector keeps whatever
                // state it had before.
                if (list.data?.isNotEmpty() == true)
                    view.selectorView.applyState(0, show)
            }

            // Loading uses setState and ignores show; the other branches go through applyState
            // with it.
            Resource.Status.LOADING -> view.selectorView.setState(1)
            Resource.Status.ERROR -> view.selectorView.applyState(
                2,
                show
            )

            else -> view.selectorView.applyState(
                1,
                show
            )
        }
    }

    /**
     * Shortcut with no preselected value, so a successful lookup only activates the selector.
     */
    protected fun handleLookupStateChange(
        list: Resource<List<LookupItem>>,
        view: PtsbFieldDropDownSelectorView
    ) {
        handleLookupStateChange(list, view, null)
    }

    /**
     * Same status mapping as the edit-view variant, without a show flag; on success it can also
     * restore a chosen value.
     */
    protected fun handleLookupStateChange(
        list: Resource<List<LookupItem>>,
        view: PtsbFieldDropDownSelectorView,
        selectedVal: String?
    ) {
        // Selector states: 0 = active, 1 = loading, 2 = failed
        when (list.status) {
            Resource.Status.SUCCESS -> {
                // Inside let the data is known to be non-null, which is why list.data!! below
                // cannot fail.
                list.data?.let {
                    if (it.isNotEmpty()) {
                        view.selectorView.setState(0)
                        if (selectedVal!=null) {
                            // Passes the key together with whatever findValueInList resolves for
                            // it from the loaded items; for example, a saved key "2" is matched
                            // against the new list before it is shown.
                            view.selectorView.setSelectedOption(
                                selectedVal,
                                lookupsViewModel.findValueInList(selectedVal, list.data!!)
                            )
                        }
                    }
                }
            }

            Resource.Status.LOADING -> view.selectorView.setState(1)
            Resource.Status.ERROR -> view.selectorView.setState(2)
            else -> view.selectorView.setState(1)
        }
    }

    /**
     * Resolves the message resource to text and delegates to the String overload.
     */
    protected fun showRetryDialog(
        titleTextId: Int,
        messageTextId: Int,
        tryAgainHandler: () -> Unit
    ) {
        showRetryDialog(
            titleTextId, getString(messageTextId),
            tryAgainHandler
        )
    }

    /**
     * The dialog cannot be cancelled and offers only the try-again button, so the user leaves it
     * only by invoking tryAgainHandler.
     */
    protected fun showRetryDialog(
        titleTextId: Int,
        message: String,
        tryAgainHandler: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)

        builder.apply {
            // Set the dialog title
            setTitle(titleTextId)

            // Set the dialog to not cancel when back pressed or touched outside
            setCancelable(false)

            // Set the dialog message and button
            setMessage(message)
            setPositiveButton(
                R.string.application_try_again_only
            ) { _, _ ->
                // Retry action
                tryAgainHandler.invoke()
            }
        }.create().show()
    }

    /**
     * Leaves title, message and button to the defaults and tags the dialog with
     * ERR_DLG_CODE_API_REQUEST.
     */
    fun showErrorDialog() {
        showErrorDialog(null)
    }

    fun showErrorDialog(message: String?) {
        showErrorDialog(null, null, message, null, ERR_DLG_CODE_API_REQUEST, null)
    }

    /**
     * Resource-id form; every null id falls back to its default string in the full overload.
     */
    fun showErrorDialog(
        titleTextId: Int?,
        messageTextId: Int?,
        buttonTextId: Int?,
        dialogCode: Int
    ) {
        showErrorDialog(titleTextId, messageTextId, null, buttonTextId, dialogCode, null)
    }

    /**
     * Passing the exception lets the full overload skip the dialog for a silent ApiException.
     */
    fun showErrorDialog(message: String?, exception: Throwable?) {
        showErrorDialog(null, null, message, null, ERR_DLG_CODE_API_REQUEST, exception)
    }

    /**
     * Full form that the other overloads all call. An explicit message wins over messageTextId,
     * and each missing text falls back to a default string.
     */
    fun showErrorDialog(
        titleTextId: Int?,
        messageTextId: Int?,
        message: String?,
        buttonTextId: Int?,
        dialogCode: Int,
        e: Throwable?
    ) {
        // A silent ApiException produces no dialog and no analytics event.
        if (e is ApiException && e.isSilent) {
            return
        }

        val title = titleTextId?.let { getString(it) }
            ?: getString(R.string.account_application_error_process_title)

        // Chained elvis order: the message, then messageTextId, then the default. For example,
        // message = null with messageTextId = R.string.x shows that resource.
        val messageText = message ?: messageTextId?.let { getString(it) }
        ?: getString(R.string.account_application_error_process_message)

        val button = buttonTextId?.let { getString(it) }
            ?: getString(R.string.ok)

        // The alert is logged only when every text falls back to the default. showErrorDialog()
        // logs it, while showErrorDialog("Timeout") does not. Logging clears analyticParams.
        if (titleTextId == null && messageTextId == null && message == null) {
            logAnalyticsAlert(ParamVal.CA_ALERT_PROCESS_ERROR)
        }

        // Shown through the activity's fragment manager under the tag "error_dialog"; dialogCode
        // travels with the dialog, and the final false is passed unchanged to newInstance.
        AlertErrorDialog.newInstance(
            AlertErrorDialog.AlertType.ERROR, title, messageText, button, dialogCode, false
        ).show(requireActivity().supportFragmentManager, "error_dialog")
    }

    /**
     * Informational only: the single OK button dismisses the dialog and triggers nothing else.
     */
    fun showBiometricConsentInfo() {
        val builder = AlertDialog.Builder(activity)

        // Set the alert dialog title
        builder.setTitle(R.string.account_application_biometric_consent_alert_title)

        // Set the alert dialog message
        builder.setMessage(R.string.account_application_biometric_consent_alert_description)

        // Add the ok button
        builder.setPositiveButton(
            R.string.ok
        ) { dialog, _ -> //  Dialog will be dismissed
            dialog.dismiss()
        }

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * The exit prompts below share one pattern: confirming finishes the activity, or navigates up
     * when none is attached, and Cancel only closes the dialog.
     */
    fun showExitFeature4Prompt() {
        val builder = AlertDialog.Builder(activity)

        // Set the alert dialog title
        builder.setTitle(R.string.account_application_cancel_alert_header)

        // Set the alert dialog message
        builder.setMessage(R.string.account_application_alert_popup_exit_app)

        // Add the ok button
        builder.setPositiveButton(
            R.string.account_application_exit_application_button
        ) { _, _ ->
            if (activity != null) {
                requireActivity().finish()
            } else {
                findNavController().navigateUp()
            }
        }

        // Add the Cancel button
        builder.setNegativeButton(R.string.cancel, null)

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Same exit flow as showExitFeature4Prompt, using the saved-application message.
     */
    fun showExitFeature4Saved() {
        val builder = AlertDialog.Builder(activity)

        // Set the alert dialog title
        builder.setTitle(R.string.account_application_cancel_alert_header)

        // Set the alert dialog message
        builder.setMessage(R.string.account_application_exit_app_saved_alert)

        // Add the ok button
        builder.setPositiveButton(
            R.string.account_application_exit_application_button
        ) { _, _ ->
            if (activity != null) {
                requireActivity().finish()
            } else {
                findNavController().navigateUp()
            }
        }

        // Add the Cancel button
        builder.setNegativeButton(R.string.cancel, null)

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Shown when biometric consent is not given; confirming leaves the flow the same way as the
     * other exit prompts.
     */
    fun showExitNoBiometricConsentPrompt() {
        val builder = AlertDialog.Builder(activity)

        // Set the alert dialog title
        builder.setTitle(R.string.account_application_exit_no_bio_consent_header)

        // Set the alert dialog message
        builder.setMessage(R.string.account_application_exit_no_bio_consent_body)

        // Add the ok button
        builder.setPositiveButton(
            R.string.account_application_exit_application_button
        ) { _, _ ->
            if (activity != null) {
                requireActivity().finish()
            } else {
                findNavController().navigateUp()
            }
        }

        // Add the Cancel button
        builder.setNegativeButton(R.string.cancel, null)

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Exit prompt for the verify-identity waypoint, using the same finish-or-navigate-up handling.
     */
    fun showExitVerifyIdentityWaypointPrompt() {
        val builder = AlertDialog.Builder(activity)

        // Set the alert dialog title
        builder.setTitle(R.string.account_application_exit_verify_identity_header)

        // Set the alert dialog message
        builder.setMessage(R.string.account_application_exit_verify_identity_body)

        // Add the ok button
        builder.setPositiveButton(
            R.string.account_application_exit_application_button
        ) { _, _ ->
            if (activity != null) {
                requireActivity().finish()
            } else {
                findNavController().navigateUp()
            }
        }

        // Add the Cancel button
        builder.setNegativeButton(R.string.cancel, null)

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Defaults to finish = false, so confirming the exit resets the view models and navigates up
     * instead of finishing.
     */
    fun showExitApplicationPrompt() {
        showExitApplicationPrompt(false)
    }

    fun showExitApplicationPrompt(finish: Boolean) {
        // Logging the alert clears analyticParams first, so any step set earlier is dropped before
        // the dialog appears.
        logAnalyticsAlert(ParamVal.CA_ALERT_EXIT_APPLICATION)
        val builder = AlertDialog.Builder(activity)

        builder.apply {
            // Set the title and message of the alert dialog
            setTitle(R.string.account_application_cancel_alert_header)
            setMessage(R.string.account_application_cancel_alert_message)

            // Add the Continue button, which only dismisses the dialog
            setPositiveButton(R.string.credit_card_cancel_alert_continue, null)

            // Add the Exit button
            setNegativeButton(R.string.credit_card_cancel_alert_exit) { _, _ ->
                // Handle fragment/activity dismissal, user successfully exited
                if (finish && activity != null) {
                    requireActivity().finish()
                } else {
                    // Both models are activity-scoped and outlive this fragment, so these calls
                    // act on the same instances that the other fragments in the task use.
                    lookupsViewModel.onCleared()
                    applicationViewModel.onInit()
                    findNavController().navigateUp()
                }
            }

            // Create the AlertDialog
        }.create().show()
    }

    /**
     * Reports the dialog's screen view and the user's choice to analytics; exiting always finishes
     * the activity.
     */
    fun showExitApplicationNotSaved() {
        val builder = AlertDialog.Builder(activity)
        builder.apply {
            setTitle(R.string.account_application_cancel_alert_header)
            setMessage(R.string.account_application_exit_application_alert_description)
            // The local map hides the field of the same name, so these events never touch the
            // shared analyticParams. Both buttons write CA_SELECT into this one map along with the
            // CA_STEP set here.
            val analyticParams: MutableMap<ParamKey, String> = EnumMap(ParamKey::class.java)
            analyticParams[ParamKey.CA_STEP] =
                getString(ParamVal.CA_SELECT_EXIT_APPLICATION.resId)
            setPositiveButton(
                R.string.account_application_exit_application_button
            ) { _, _ ->
                analyticParams[ParamKey.CA_SELECT] =
                    getString(ParamVal.CA_SELECT_EXIT_APPLICATION.resId)
                AnalyticsManager.logEvent(AnalyticsEvent.CA_APPLICATION, analyticParams)
                requireActivity().finish()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                analyticParams[ParamKey.CA_SELECT] =
                    getString(ParamVal.CA_SELECT_CANCEL.resId)
                AnalyticsManager.logEvent(AnalyticsEvent.CA_APPLICATION, analyticParams)
                dialog.dismiss()
            }
        }

        // The screen view is logged from the show listener, so it fires only when the dialog
        // actually appears.
        builder.create().apply {
            setOnShowListener {
                AnalyticsManager.logScreenView(
                    requireActivity(),
                    ScreenName.CA_EXIT_APPLICATION, ScreenClass.PRODUCT_APPLICATION
                )
            }
        }.show()
    }

    /**
     * Exit prompt with the EC saved-application message and the same finish-or-navigate-up
     * handling.
     */
    fun showEcExitFeature4Saved() {
        val builder = AlertDialog.Builder(activity)

        // Set the alert dialog title
        builder.setTitle(R.string.account_application_cancel_alert_header)

        // Set the alert dialog message
        builder.setMessage(R.string.account_application_ec_exit_app_saved_alert)

        // Add the ok button
        builder.setPositiveButton(
            R.string.account_application_exit_application_button
        ) { _, _ ->
            if (activity != null) {
                requireActivity().finish()
            } else {
                findNavController().navigateUp()
            }
        }

        // Add the Cancel button
        builder.setNegativeButton(R.string.cancel, null)

        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Turns an optional string resource into text and passes no title.
     */
    @Suppress("SameParameterValue")
    fun showProgress(
        binding: ViewBinding, show: Boolean, messageId: Int?
    ) {
        showProgress(binding, show, messageId.takeIf { it != null }?.let { getString(it) }, null)
    }

    /**
     * The binding's root must be a ViewGroup, because the bar is inflated and attached to it.
     */
    fun showTopProgress(binding: ViewBinding, show: Boolean) {
        if (show) {
            // Inflated at most once per cached binding; later calls only toggle visibility, and
            // hiding keeps the view for reuse.
            if (containerTopProgress == null) {
                containerTopProgress = ContainerTopProgressBinding.inflate(
                    layoutInflater, binding.root as ViewGroup, true
                )
            }

            containerTopProgress!!.apply {
                root.visibility = View.VISIBLE
            }

        } else {
            containerTopProgress?.apply {
                root.visibility = View.GONE
            }
        }
    }

    /**
     * Shows or hides the overlay with no title and no message.
     */
    fun showProgress(binding: ViewBinding, show: Boolean) {
        showProgress(binding, show, null, null)
    }

    /**
     * The binding's root must be a ViewGroup. The overlay is attached to the root it is first
     * inflated into and stays there until it is hidden.
     */
    @Suppress("SameParameterValue")
    fun showProgress(
        binding: ViewBinding, show: Boolean, message: String?, tagTextId: Int?
    ) {
        if (show) {
            if (containerProgress == null) {
                containerProgress = ContainerProgressBinding.inflate(
                    layoutInflater, binding.root as ViewGroup, true
                )
            }

            // Calling this again while shown refreshes the title and message on the same overlay;
            // a null argument hides the matching line.
            containerProgress!!.apply {
                root.visibility = View.VISIBLE
                if (tagTextId != null) {
                    progressTitle.text = getString(tagTextId)
                    progressTitle.visibility = View.VISIBLE
                } else {
                    progressTitle.visibility = View.GONE
                }

                if (message != null) {
                    progressMessage.text = message
                    progressMessage.visibility = View.VISIBLE
                } else {
                    progressMessage.visibility = View.GONE
                }
            }

        } else if (containerProgress != null) {
            (binding.root as ViewGroup).removeView(containerProgress!!.root)
            // Cleared after removal so the next show inflates a fresh overlay; hiding when nothing
            // is cached does nothing.
            containerProgress = null
        }
    }

    /**
     * Returns validity; with showError = false the field is only checked and not restyled.
     */
    fun validateIsNonEmpty(editField: PtsbFieldEditView, showError: Boolean = false): Boolean {
        if (TextUtils.isEmpty(editField.editText)) {
            if (showError) {
                editField.setErrorState(null)
            }
            return false
        }

        if (showError) {
            editField.markValid()
        }

        return true
    }

    /**
     * An unanswered yes/no field has a null answer, which counts as empty.
     */
    fun validateIsNonEmpty(field: PtsbFieldYesNoView, showError: Boolean = false): Boolean {
        if (field.answer == null) {

            if (showError) {
                field.setErrorState(null)
            }

            return false

        } else {

            if (showError) {
                field.markValid()
            }

            return true
        }

    }

    /**
     * Both the selected key and the shown text must be non-empty; a typed value with no key fails.
     */
    fun validateIsNonEmpty(field: PtsbFieldDropDownEditView, showError: Boolean = false): Boolean {
        if (TextUtils.isEmpty(field.valueKey) || TextUtils.isEmpty(field.editText)) {

            if (showError) {
                field.setErrorState(null)
            }

            return false

        } else {

            if (showError) {
                field.markValid()
            }

            return true
        }

    }

    /**
     * A field that is not visible always passes, and it is marked valid when showError is set.
     */
    fun validateIsNonEmpty(
        dropDownField: PtsbFieldDropDownSelectorView,
        showError: Boolean = false
    ): Boolean {
        if (dropDownField.visibility == View.VISIBLE && TextUtils.isEmpty(dropDownField.valueKey)) {

            if (showError) {
                dropDownField.setErrorState(null)
            }

            return false

        } else {

            if (showError) {
                dropDownField.markValid()
            }

            return true
        }

    }

    /**
     * Sends whatever analyticParams holds now, so its content depends on the earlier
     * setAnalyticsStep, selection or alert calls.
     */
    fun logAnalytics() {
        AnalyticsManager.logEvent(
            AnalyticsEvent.CA_APPLICATION, analyticParams
        )
    }

    /**
     * Keeps the current step and replaces any earlier CA_SELECT. For example, step A followed by
     * selection B logs {CA_STEP=A, CA_SELECT=B}.
     */
    fun logAnalyticsSelection(selectedVal: ParamVal) {
        analyticParams[ParamKey.CA_SELECT] = getString(selectedVal.resId)
        logAnalytics()
    }

    /**
     * Clears the map first, so an alert event carries only CA_ALERT, and any step set earlier must
     * be set again before the next selection.
     */
    fun logAnalyticsAlert(alertVal: ParamVal) {
        analyticParams.clear()
        analyticParams[ParamKey.CA_ALERT] = getString(alertVal.resId)
        logAnalytics()
    }

    /**
     * Only prepares the map and logs nothing; a later logAnalyticsSelection or logAnalytics sends
     * it.
     */
    fun setAnalyticsStep(stepVal: ParamVal) {
        analyticParams.clear()
        analyticParams[ParamKey.CA_STEP] = getString(stepVal.resId)
    }

    /**
     * Puts the text on the system clipboard under the label "Ptsb"; the result is always true.
     */
    @Suppress("SameParameterValue")
    fun copyTextToClipboard(text: String): Boolean {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Ptsb", text)
        clipboard.setPrimaryClip(clip)
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        applicationViewModel.onStarted()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        applicationViewModel.onDestroyed()
    }


    /**
     * Callers should stop when this returns false, because by then the user has been sent to the
     * home screen.
     */
    fun requireApplicationModel(): Boolean {
        if (!ApplicationDraft.hasCurrent()) {
            val errorMessage: String =
                "Warning - Account Application temporary data lost/missing!"
            Log.e("Ptsb", errorMessage)
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
            PtsbBaseActivity.navigateToHomeScreen(requireActivity())
            return false
        } else {
            return true
        }
    }

    /**
     * Only request code 1 is handled, and activeUrl is cleared afterwards whichever branch ran.
     */
    open fun intResult(requestCode: Int) {
        if (requestCode == 1) {
            // The ".pdf" check ignores case, so "FORM.PDF" opens in the in-app web view instead of
            // an external viewer.
            if (activeUrl != null && activeUrl!!.lowercase(Locale.getDefault()).endsWith(".pdf")) {
                launchWebViewDirect(activeUrl!!)
            } else if (activeUrl != null) {
                if (activeUrl != null && !activeUrl!!.startsWith("http")) {
                    activeUrl = "http://$activeUrl"
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(activeUrl))

                // Opened as a new task and handed to IntentLauncher together with the activity's
                // fragment manager.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                IntentLauncher.launch(
                    context, ptsbActivity.supportFragmentManager, intent
                )
            }
            activeUrl = null
        }
    }

    /**
     * Short snackbar restyled to a primary-text background with centred white 14sp light text; it
     * relies on the snackbar_text view id inside the snackbar layout.
     */
    fun showSnackbar(view: View, text: CharSequence) {
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
        val snackbarView = snackbar.view
        snackbarView.setBackgroundResource(R.color.primaryTextColor)
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.gravity = Gravity.CENTER
        snackbar.show()
    }


    /**
     * Opens WebViewActivity in-app with the URL passed as the EXTRA_URL extra.
     */
    fun launchWebViewDirect(url: String) {
        val callingIntent = Intent(activity, WebViewActivity::class.java)
        callingIntent.putExtra(WebViewActivity.EXTRA_URL, url)
        startActivity(callingIntent)
    }

    companion object {
        /**
         * Dialog code used by the message-only showErrorDialog overloads.
         */
        val ERR_DLG_CODE_API_REQUEST: Int = 30000
    }
}
