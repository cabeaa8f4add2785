/*
 * Shows the screen where a user starts a new account application or resumes one, and lets them do
 * so only after a pre-launch check passes. onCreateView wires the back handler and both buttons,
 * then apiAvailableCheck resets the shared view model result, observes it for the view's lifetime
 * and starts the check. The observer either enables the buttons or sends the user to an error
 * screen or an upgrade dialog. Choices made in those dialogs come back as IntResultEvent to
 * onDialogResult, which opens the store listing or closes the activity.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.nearform.ptsb.R
import com.squareup.otto.Subscribe
import ie.calronia.api.models.PreLaunchCheckerInfoDto
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.databinding.ApplicationCreateResumeBinding
import ie.calronia.ptsbandroid.helpers.IntentLauncher
import ie.calronia.ptsbandroid.helpers.VersionNumber
import ie.calronia.ptsbandroid.helpers.setClickListener
import ie.calronia.ptsbandroid.models.events.IntResultEvent
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.data.resource.Resource.Status as ResourceStatus
import ie.calronia.ptsbandroid.ui.dialogs.ActionCancelDialog
import ie.calronia.ptsbandroid.ui.dialogs.InfoDialog
import app.repo.dp.BaseDPRepository
import app.repo.dp.BaseDPRepository.AuthProvider

class ApplicationCreateResumeFragment : ApplicationBaseFragment() {
  /**
   * Valid only between onCreateView and onDestroyView; the getter throws if used outside that
   * window.
   */
  private var _binding: ApplicationCreateResumeBinding? = null
  private val binding get() = _binding!!

  /**
   * Passed to the app-upgrade dialog and compared against event.result in onDialogResult.
   */
  private val RESULT_GO_TO_STORE = 3279
  /**
   * These tags are used both to show the dialogs and to find them again in onDialogResult.
   */
  private val TAG_UNSUPPORTED_APP_VERSION = "alert_unsupported_app_version"
  private val TAG_UNSUPPORTED_OS_VERSION = "alert_unsupported_os_version"

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = ApplicationCreateResumeBinding.inflate(inflater, container, false)

    setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_BEGIN_RESUME_APPL)

    // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
    requireActivity().onBackPressedDispatcher.addCallback(
        viewLifecycleOwner,
        object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK)
            findNavController().navigateUp()
          }
        })

    binding.btnCreateAccount.setClickListener {
      logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BEGIN_APPL)
      // A new application runs under the system auth provider: the DEH user provider is switched
      // away from, while any other provider is left as it is.
      if (BaseDPRepository.getAuthProvider() == AuthProvider.DP_AUTH_USER_DEH) {
        BaseDPRepository.switchAuthProvider(AuthProvider.DP_AUTH_USER_SYSTEM)
      }
      // Begin new application
      findNavController()
          .navigate(
              ApplicationCreateResumeFragmentDirections
                  .actionApplicationCreateResumeFragmentToApplicationAccountListFragment())
    }

    // Resuming does not change the auth provider.
    binding.btnResumeApplication.setClickListener {
      logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_RESUME_APPL)
      // Resume existing application
      findNavController()
          .navigate(
              ApplicationCreateResumeFragmentDirections
                  .actionApplicationCreateResumeFragmentToApplicationLoginMobileFragment())
    }

    // Runs after the listeners are set; the buttons' enabled state is then driven only by the
    // observer.
    apiAvailableCheck()

    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  private fun apiAvailableCheck() {
    // Order matters: the result is reset, then observed, and only then is the check started at the
    // end of this method.
    applicationViewModel.resetPreLaunchCheckResult()
    applicationViewModel.preLaunchCheckResult.observe(
        viewLifecycleOwner,
        Observer { resource: Resource<PreLaunchCheckerInfoResponse> ->
          when (resource.status) {
            ResourceStatus.SUCCESS -> {
              showTopProgress(binding, false)
              resource.data?.apply {
                val preLaunchCheckerInfo = preLaunchCheckerInfoDto

                // The server gives the minimum Android OS version, compared with the device's
                // release string through VersionNumber's ordering.
                val serverOSVersion = VersionNumber(preLaunchCheckerInfo.androidOSVersion)
                val clientOSVersion = VersionNumber(Build.VERSION.RELEASE)

                // Only the first failing condition acts: API unavailable, then unsupported app
                // version, then an OS older than the server's. In those three cases the buttons
                // keep the state LOADING left them in.
                if (!isApiAvailable) {
                  showApiUnavailableError(preLaunchCheckerInfo)
                } else if (!isPlatformVersionIsSupported) {
                  // The "{store}" placeholder becomes the store name; a blank server message gives
                  // an empty dialog body.
                  val upgradeMessage =
                      if (preLaunchCheckerInfo.versionUpgradeMessage.isNotBlank()) {
                        preLaunchCheckerInfo.versionUpgradeMessage.replace(
                            "{store}", getString(R.string.android_store_name))
                      } else {
                        ""
                      }
                  // Not cancelable, so the user must pick a button, and that choice reaches
                  // onDialogResult.
                  ActionCancelDialog.newInstance(
                          getString(R.string.version_upgrade_alert_title),
                          upgradeMessage,
                          getString(R.string.go_to_store_alert_button),
                          getString(R.string.close),
                          RESULT_GO_TO_STORE)
                      .apply { isCancelable = false }
                      .show(parentFragmentManager, TAG_UNSUPPORTED_APP_VERSION)
                } else if (serverOSVersion > clientOSVersion) {
                  // Warns about the OS version without enabling the buttons.
                  InfoDialog.newInstance(
                          getString(R.string.os_upgrade_alert_title),
                          preLaunchCheckerInfo.oSVersionUpgradeMessage,
                          getString(R.string.close),
                          -1,
                          false)
                      .show(parentFragmentManager, TAG_UNSUPPORTED_OS_VERSION)
                } else {
                  // Enabled only when every check passed.
                  binding.btnCreateAccount.isEnabled = true
                  binding.btnResumeApplication.isEnabled = true
                }
              }
                  ?: run {
                    binding.btnCreateAccount.isEnabled = true
                    binding.btnResumeApplication.isEnabled = true
                  }
            }
            // Disables both buttons while the check runs, so neither path can start before the
            // outcome is known.
            ResourceStatus.LOADING -> {
              showTopProgress(binding, true)
              binding.btnCreateAccount.isEnabled = false
              binding.btnResumeApplication.isEnabled = false
            }
            // A failed check starts nothing: the buttons stay disabled and the error is shown.
            ResourceStatus.ERROR -> {
              showTopProgress(binding, false)
              showErrorDialog(null, resource.error)
            }
            else -> {}
          }
        })
    // Started after the observer is attached, so every status the check posts reaches the
    // observer.
    applicationViewModel.checkApiAvailable()
  }

  /**
   * Hands the server's message and header to the can-not-progress screen as navigation arguments.
   */
  private fun showApiUnavailableError(preLaunchCheckerInfoDto: PreLaunchCheckerInfoDto) {
    // Navigate to the error screen as the api is not available
    findNavController()
        .navigate(
            ApplicationCreateResumeFragmentDirections
                .actionApplicationCreateResumeFragmentToApplicationCanNotProgressFragment(
                    preLaunchCheckerInfoDto.apiUnavailableMessage,
                    preLaunchCheckerInfoDto.apiUnavailableHeaderMessage))
  }

  /**
   * Only acts while one of this screen's two upgrade dialogs is still found by tag; otherwise the
   * event is ignored.
   */
  @Subscribe
  fun onDialogResult(event: IntResultEvent) {
    val upgradeAppFragment = parentFragmentManager.findFragmentByTag(TAG_UNSUPPORTED_APP_VERSION)
    val upgradeOSFragment = parentFragmentManager.findFragmentByTag(TAG_UNSUPPORTED_OS_VERSION)
    if (upgradeAppFragment != null || upgradeOSFragment != null) {
      // Tries the store app's market URI first; when no activity handles it, the https store page
      // goes through IntentLauncher instead. The activity is closed either way.
      if (event.result == RESULT_GO_TO_STORE) {
        val appPackageName = requireActivity().packageName
        try {
          startActivity(
              Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse(
                      "market://details?id=${appPackageName}")))
        } catch (e: ActivityNotFoundException) {
          IntentLauncher.launch(
              requireContext(),
              parentFragmentManager,
              Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse(
                      "https://play.google.com/store/apps/details?id=${appPackageName}")))
        }
        requireActivity().finish()
      } else if (event.result == -1) {
        requireActivity().finish()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Logged on every resume, including returns from the store or from later screens.
    AnalyticsTracker.INSTANCE.logScreenView(
        requireActivity(),
        AnalyticsTracker.ScreenName.CA_BEGIN_RESUME_APPL,
        AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION)
  }
}
