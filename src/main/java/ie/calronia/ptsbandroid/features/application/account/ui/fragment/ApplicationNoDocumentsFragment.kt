/*
 * Shows a full-height bottom sheet that lets an applicant without documents book an appointment by
 * phone. onCreateView inflates the binding, reads the support number from resources into
 * mSupportNumber and formats it into the description. It also wires the buttons: book logs an
 * analytics event and then opens the dialer, and close dismisses the sheet. onCreateDialog
 * installs a show listener that resizes the sheet using the close icon's height from the binding,
 * so it relies on the view being inflated by the time the dialog shows. A screen view is logged on
 * every resume.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName
import ie.calronia.ptsbandroid.databinding.ApplicationNoDocumentsBinding
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.BaseEventBusBottomSheet
import ie.calronia.ptsbandroid.helpers.TextViewUtils
import java.util.EnumMap

/**
 * Full-height bottom sheet shown when the applicant has no documents;
 * offers to book an appointment by phone.
 */
class ApplicationNoDocumentsFragment : BaseEventBusBottomSheet() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: ApplicationNoDocumentsBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateView, so callDialer must not run before the view is created.
     */
    private lateinit var mSupportNumber: String

    // --- EVENTS --- //

    private fun callDialer() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:" + mSupportNumber)
        startActivity(intent)
    }

    // --- LIFECYCLE --- //

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The resize listener must be attached here, before the dialog is shown, for it to run on
        // show.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        setupFullHeight(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ApplicationNoDocumentsBinding.inflate(inflater, container, false)

        // --- SETUP PHONE NUMBER --- //

        mSupportNumber = getString(R.string.account_application_book_appointment_phone_number)

        // --- SET TEXTS --- //

        binding.tvNoDocsDescription.text =
                getString(R.string.current_account_dont_have_docs_description, mSupportNumber)

        // --- APPLY LINK STYLING --- //

        TextViewUtils.applyTextStyle(binding.tvNoDocsDescription)

        // --- EVENTS --- //

        binding.btnBookAppointment.setOnClickListener {
            // The event is logged before the dialer opens; each EnumMap value is the resolved
            // string of a ClickTarget resource, not the resource id.
            AnalyticsTracker.INSTANCE.logEvent(AnalyticsEvent.CA_APPLICATION, EnumMap<ParamKey, String>(ParamKey::class.java).apply {
                this[ParamKey.CA_STEP] = getString(ClickTarget.CA_STEP_NO_DOCUMENTS.resId)
                this[ParamKey.CA_SELECT] = getString(ClickTarget.CA_SELECT_BOOK_APPOINTMENT.resId)
            })
            callDialer()
        }

        binding.ivToolbarClose.setOnClickListener {
            dismiss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logging in onResume counts each return to the sheet as a new screen view.
        AnalyticsTracker.INSTANCE.logScreenView(requireActivity(), ScreenName.CA_NO_DOCUMENTS, ScreenClass.PRODUCT_APPLICATION)
    }

    // --- UTILITIES --- //

    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        bottomSheetDialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val dialogContainer =
                d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val bottomSheetBehavior = BottomSheetBehavior.from(dialogContainer!!)
            val peekHeight = binding.ivToolbarClose.height
            // Uses the whole display height minus the close icon height; for example, a 2000 px
            // display and a 100 px icon give 1900 px.
            val availableHeight = Resources.getSystem().displayMetrics.heightPixels - peekHeight

            // Setting the peek height to the full available height makes even the collapsed state
            // show the whole sheet.
            bottomSheetBehavior.peekHeight = availableHeight
            val bottomSheet = dialogContainer as View
            val layoutParams = bottomSheet.layoutParams
            // If the container has no layout params, the safe call skips the height change and
            // only the peek height applies.
            layoutParams?.height = availableHeight
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
