/*
 * Shows a bottom sheet of biometric how-to content that opens expanded to nearly the full screen
 * height, with two close controls that both dismiss it. onCreateDialog registers a show listener
 * before any view exists. The listener reads the close icon through the binding, so it depends on
 * onCreateView having run before the dialog is shown.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ie.calronia.ptsbandroid.databinding.ApplicationBiometricHowToBinding
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.BaseEventBusBottomSheet
import ie.calronia.ptsbandroid.helpers.TextViewUtils

class ApplicationBiometricHowToFragment : BaseEventBusBottomSheet() {

    private var _binding: ApplicationBiometricHowToBinding? = null
    /**
     * Throws outside the span from onCreateView to onDestroyView, because _binding is null there.
     */
    private val binding: ApplicationBiometricHowToBinding
        get() = _binding!!

    // Expands the sheet to the screen height minus the close icon's height
    private fun setupFullHeight(sheet: BottomSheetDialog) {
        sheet.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.nearform.ptsb.R.id.design_bottom_sheet) as FrameLayout
            val behaviour = BottomSheetBehavior.from(bottomSheet)

            // View.height is in pixels, despite the name, so subtracting it from heightPixels
            // mixes no units; e.g. 2400 - 96 gives a 2304 px sheet.
            val heightDp = binding.ivBiometricHowToClose.height
            val height = Resources.getSystem().displayMetrics.heightPixels - heightDp

            // Peek height and layout height get the same value, so the sheet shows the same height
            // whether collapsed or expanded.
            behaviour.peekHeight = height
            bottomSheet.layoutParams?.height = height

            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        setupFullHeight(dialog)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ApplicationBiometricHowToBinding.inflate(inflater, container, false)

        binding.btnBiometricHowToClose.setOnClickListener { dismiss() }
        binding.ivBiometricHowToClose.setOnClickListener { dismiss() }

        TextViewUtils.applyTextStyle(binding.tvBiometricHowToMessage)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the reference to the destroyed view hierarchy; any later use of binding fails.
        _binding = null
    }
}
