/*
 * Collects a mobile number and country dialling code for the account application login, validates
 * them, and moves to the next login step. onCreateView wires up the phone field: the country
 * picker, digits-only input, and validation on editor actions, focus loss and the field's own
 * validate hook. It also starts loading country phone codes, which feed the picker and cap the
 * number's length. Continue stores valid input on the activity-scoped LoginViewModel, and onResume
 * writes it back into the field, so returning here keeps the earlier entry.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.repo.dp.BaseDPRepository
import app.repo.dp.BaseDPRepository.AuthProvider
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.base.fragment.ListPickerFragment
import ie.calronia.ptsbandroid.base.utils.FragmentManagerUtils
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownEditView
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView
import ie.calronia.ptsbandroid.databinding.ApplicationLoginMobileBinding
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationLookupsViewModel
import ie.calronia.ptsbandroid.account.viewmodel.LoginViewModel

class ApplicationLoginMobileFragment : ApplicationBaseFragment() {

    private var _binding: ApplicationLoginMobileBinding? = null

    /**
     * Scoped to the activity, so the number and code saved here are shared with other fragments in
     * that activity. The factory builds the view model with an application repository only when
     * none exists yet.
     */
    protected val loginViewModel: LoginViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = AccountApplicationRepository(requireContext())
                return LoginViewModel(repository) as T
            }
        }
    }

    /**
     * Usable only between onCreateView and onDestroyView; access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Invalid input only shows the error state. The number and selected code key are stored, and
     * the PAN step opened, only after validation passes.
     */
    fun clickContinue() {
        val phoneField = binding.etPhone
        if (validateMobile(phoneField, true)) {
            this.loginViewModel.mobileNumber = binding.etPhone.text
            this.loginViewModel.countryCode = binding.etPhone.valueKey
            findNavController().navigate(R.id.action_applicationLoginMobileFragment_to_applicationLoginPANFragment)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ApplicationLoginMobileBinding.inflate(inflater, container, false)

        /**
         * Phone #. Uses dropdown with country code prefix.
         */
        val phoneField = binding.etPhone
        phoneField.setOnShowPicker(object : PtsbDropDownSelectorView.OnShowPickerListener {
            override fun onShowPicker(selectorView: View?) {
                showPicker("country")
            }
        })
        // The text class with a raw number type shows a numeric keypad, while the digits key
        // listener rejects every other character, spaces included.
        phoneField.editTextView.inputType = InputType.TYPE_CLASS_TEXT
        phoneField.editTextView.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        phoneField.editTextView.keyListener = DigitsKeyListener.getInstance("0123456789")
        phoneField.editTextView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateMobile(phoneField, true)
                    checkAllFieldsReady()
                }
                // Returning false keeps the default editor handling, such as moving focus on Next.
                return false
            }
        })

        // Validate on focus change
        phoneField.editTextView.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    validateMobile(phoneField, true)
                    checkAllFieldsReady()
                }
            }

        phoneField.setOnValidateListener(object : PtsbFieldEditView.OnValidateListener {
            override fun onValidate(): Boolean {
                // The button follows the result directly, but the field is always told validation
                // succeeded, so this hook never blocks it.
                binding.btnContinue.isEnabled = validateMobile(phoneField, true)
                return true
            }
        })
        // Ireland is preselected, and the displayed value carries a plus sign before the code.
        phoneField.select(
            AccountApplicationLookupsViewModel.irelandPhoneCode,
            "+${AccountApplicationLookupsViewModel.irelandPhoneCode}"
        )

        binding.btnContinue.setOnClickListener { clickContinue() }


        /**
         * Observe Lookups
         */
        BaseDPRepository.track(AuthProvider.DP_AUTH_USER_SYSTEM)
        // On each update of the codes, the max length is reset to 14 minus the selected key's
        // length. For example, key 353 leaves 11 characters. The key must be non-null here.
        this.lookupsViewModel.countryPhoneCodesLiveData.observe(viewLifecycleOwner, Observer {
            handleLookupStateChange(it, binding.etPhone)
            // when code changes, update the max length of the field
            binding.etPhone.setMaxLength((14 - binding.etPhone.selectorView.key!!.length))
        })
        // The request is sent after the observer is attached.
        this.lookupsViewModel.requestCountryPhoneCodes()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        val phoneField = binding.etPhone
        // Restores what clickContinue saved. The code is reapplied only when one was stored;
        // otherwise the current selection stays.
        phoneField.editText = this.loginViewModel.mobileNumber
        if (this.loginViewModel.countryCode !== null) {
            phoneField.selectorView.select(
                this.loginViewModel.countryCode,
                "+${this.loginViewModel.countryCode}"
            )
        }

        checkAllFieldsReady()
    }

    fun checkAllFieldsReady() {
        binding.btnContinue.setEnabled(validateAllFields())
    }

    /**
     * Only "country" builds a picker. It lists the sorted phone codes with the current key
     * preselected. A pick updates the code, the max length (same 14-minus-key rule) and the
     * button.
     */
    fun showPicker(selectorIndex: String) {
        var picker: ListPickerFragment? = null
        if (selectorIndex == "country") {
            picker = ListPickerFragment.newInstance(
                lookupsViewModel.sortedPhoneCodes,
                binding.etPhone.selectorView.key
            )
            picker.setOnSelectListener(object : ListPickerFragment.OnSelectListener {
                override fun onSelect(key: String?, value: String?) {
                    binding.etPhone.selectorView.select(key, "+$key")
                    binding.etPhone.setMaxLength((14 - key!!.length))
                    checkAllFieldsReady()
                }
            })
        }
        picker!!.show(FragmentManagerUtils.getFragmentManager(context), selectorIndex)
    }

    /**
     * Validates without the error flag, so the field is neither marked in error nor cleared while
     * the button state is refreshed.
     */
    fun validateAllFields(): Boolean {
        var isOK: Boolean = true
        val phoneField = binding.etPhone
        isOK = validateMobile(phoneField)
        return isOK
    }

    fun validateMobile(
        phoneField: PtsbFieldDropDownEditView,
        showErrorIfEmpty: Boolean = false
    ): Boolean {
        var isOK = false
        // Trims whitespace and strips leading zeros, then writes the result back into the field,
        // so "0871234567" is shown as "871234567".
        val mobileText = phoneField.editText!!.trim().trimStart('0')
        phoneField.editTextView.setText(mobileText)
        // Matches an empty string, or digits and spaces only.
        val regex = "^$|[0123456789 ]+".toRegex()
        val countryCode = binding.etPhone.selectorView.value
        // The value includes the leading plus sign, so subtracting one counts only the code's
        // digits, and the total must reach 12. For example, "+353" with 9 digits gives 9 + 4 - 1 =
        // 12 and passes, while 8 digits gives 11 and fails. A null value skips the length check.
        if (TextUtils.isEmpty(mobileText) || !regex.matches(mobileText) || (countryCode != null && (mobileText.length + countryCode.length - 1) < 12)) {

        } else {
            isOK = true
            // Errors are cleared or set only when the flag is true.
            if (showErrorIfEmpty) {
                phoneField.clearErrorState()
            }
        }

        if (!isOK && showErrorIfEmpty) {
            phoneField.setErrorState(R.string.account_application_contact_details_error_mobile)
        }

        return isOK
    }
}
