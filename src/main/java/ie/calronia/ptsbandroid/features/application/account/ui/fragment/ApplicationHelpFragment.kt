/*
 * Shows help (FAQ) HTML content in a bottom sheet that opens at full screen height. onCreateView
 * inflates the layout, observes the activity-scoped view model's faqLiveData and then calls
 * fetchFaqHtml. A loading state shows the spinner, success renders the HTML in the WebView, and an
 * error shows a modal alert. onCreateDialog hooks setupFullHeight into the dialog before it is
 * shown. The binding is usable only between onCreateView and onDestroyView.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationCmsViewModel
import ie.calronia.ptsbandroid.databinding.ApplicationHelpBinding
import ie.calronia.ptsbandroid.documents.lookup.CmsRepository
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.BaseEventBusBottomSheet
import ie.calronia.ptsbandroid.data.resource.Resource

class ApplicationHelpFragment : BaseEventBusBottomSheet() {

    private var _binding: ApplicationHelpBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that window.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the view model and its LiveData outlive this sheet. The factory
     * only runs when the activity has no instance yet.
     */
    private val cmsViewModel by activityViewModels<AccountApplicationCmsViewModel> {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return AccountApplicationCmsViewModel(CmsRepository()) as T
            }
        }
    }

    private fun displayErrorAlert() {
        // On error the spinner is swapped back for the WebView, so the sheet does not stay stuck
        // in its loading look behind the alert.
        binding.applicationHelpWebView.visibility = View.VISIBLE
        binding.progressSpinner.visibility = View.GONE

        val builder = AlertDialog.Builder(requireActivity()).apply {
            setTitle(getString(R.string.account_application_cms_error_alert_title))
            setMessage(getString(R.string.account_application_cms_error_alert_message))
            setPositiveButton(getString(R.string.ok)) { di, _ ->
                di?.dismiss()
            }
            // With cancel disabled, only the OK button closes the alert.
            setCancelable(false)
        }
        builder.create().show()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun displayWebView(html: String) {
        binding.applicationHelpWebView.apply {
            settings.javaScriptEnabled = true

            loadDataWithBaseURL("https://www.bank.example/globalassets", html, "text/html; charset=utf-8", "UTF-8", null)

            // The spinner is replaced by the WebView only once the loaded page first becomes
            // visible, not when loading starts.
            webViewClient = object : WebViewClient() {
                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)

                    binding.applicationHelpWebView.visibility = View.VISIBLE
                    binding.progressSpinner.visibility = View.GONE
                }

                // Links inside the help content are not followed
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return true
                }
            }
        }
    }

    private fun setupFullHeight(dialog: BottomSheetDialog) {
        // Runs when the dialog is shown, and looks up the sheet's container view from the shown
        // dialog.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            val behaviour = BottomSheetBehavior.from<FrameLayout>(bottomSheet!!)
            // The full display height in pixels (for example 2400) becomes both the peek height
            // and the container height, so the sheet starts fully expanded. Turning hiding off
            // stops a swipe down from hiding it.
            val height = Resources.getSystem().displayMetrics.heightPixels
            behaviour.peekHeight = height
            bottomSheet.layoutParams?.height = height
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            behaviour.isHideable = false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        setupFullHeight(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ApplicationHelpBinding.inflate(inflater, container, false)

        // Tied to the view lifecycle, so updates stop once the view is destroyed. Because the view
        // model is activity-scoped, a reopened sheet may receive the last value straight away.
        cmsViewModel.faqLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    binding.applicationHelpWebView.visibility = View.GONE
                    binding.progressSpinner.visibility = View.VISIBLE
                }
                // Relies on a SUCCESS resource always carrying non-null HTML.
                Resource.Status.SUCCESS -> displayWebView(it.data!!)
                Resource.Status.ERROR -> displayErrorAlert()
                else -> {}
            }
        }

        // Called each time the view is created, after the observer is attached, so the loading
        // state is seen.
        cmsViewModel.fetchFaqHtml()

        binding.closeButton.setOnClickListener {
            dismiss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, while the fragment itself may live on.
        _binding = null
    }
}
