/*
 * Runs the Eircode search bottom sheet, sending every request and reading every result through the
 * shared lookupsViewModel. Each edit of at least three trimmed characters asks for suggestions,
 * and their observer refills the suggestions list and the adapter together so list positions
 * match. Tapping a suggestion or searching the typed text calls lookUp, which raises
 * lookupRequested before asking the view model. The eirCodeLiveData observer ignores every answer
 * until that flag is set and clears it on success or error.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import ie.calronia.api.models.general.servicemesh.SMAddress
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.databinding.ApplicationSearchAddressBinding
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.BaseEventBusBottomSheet
import com.nearform.ptsb.R

/**
 * The Eircode search sheet of the address details screen. Text typed asks the address service
 * for suggestions; picking one, or searching a whole Eircode, looks the address up. The result
 * reaches the address screen through the lookups view model (eirCodeResult with the Eircode,
 * addressLookupResult with the address); an Eircode the service does not know keeps the sheet
 * open with the service's message.
 */
class ApplicationSearchAddressFragment : BaseEventBusBottomSheet() {

    private var _binding: ApplicationSearchAddressBinding? = null
    private val binding get() = _binding!!

    /**
     * Kept in the same order as the adapter's rows, so a tapped position indexes straight into it.
     */
    private var suggestions: List<SMAddress> = emptyList()
    /**
     * Taken from the latest suggestion answer, it stays empty until one succeeds and is sent with
     * every lookup.
     */
    private var transactionId: String = ""
    /** Set while this sheet waits for its own lookup, so an earlier result is not taken for it */
    private var lookupRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ApplicationSearchAddressBinding.inflate(inflater, container, false)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, ArrayList())
        binding.lvAddressResults.adapter = adapter

        binding.etSearchAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Any edit hides the last error. Typing "ab" or "  ab " sends nothing, while "abc"
            // sends a suggestion search.
            override fun afterTextChanged(s: Editable?) {
                binding.tvSearchError.visibility = View.GONE
                if (s.toString().trim().length >= MIN_SEARCH_LENGTH) {
                    lookupsViewModel.autoCompleteAddressSearch(s.toString().trim())
                }
            }
        })
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after the search.
        binding.etSearchAddress.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) searchEircode()
            false
        }
        binding.btnSearchAddress.setOnClickListener { searchEircode() }
        // The row position doubles as the address id for the lookup.
        binding.lvAddressResults.setOnItemClickListener { _, _, position, _ ->
            lookUp(suggestions[position].eircode, position.toString())
        }
        binding.btnClose.setOnClickListener { dismiss() }

        lookupsViewModel.addressSearchResultLiveData.observe(viewLifecycleOwner) {
            // Only a successful answer replaces the list, so loading and error answers leave the
            // previous suggestions showing.
            if (it.status == Resource.Status.SUCCESS) {
                transactionId = it.data?.transactionId ?: ""
                suggestions = it.data?.addresses.orEmpty()
                adapter.clear()
                adapter.addAll(suggestions.map { address -> inline(address) })
            }
        }
        lookupsViewModel.eirCodeLiveData.observe(viewLifecycleOwner) {
            // LiveData replays its latest value to a new observer. Without this flag, a lookup
            // result from before this sheet opened would close it or show its error.
            if (!lookupRequested) return@observe
            when (it.status) {
                Resource.Status.LOADING -> binding.progressSpinner.visibility = View.VISIBLE
                Resource.Status.SUCCESS -> {
                    binding.progressSpinner.visibility = View.GONE
                    lookupRequested = false
                    if (it.data?.errorCode != null) {
                        showError(it.data?.errorMessage)
                    } else {
                        dismiss()
                    }
                }
                // A failed call shows a fixed message rather than anything from the service.
                Resource.Status.ERROR -> {
                    binding.progressSpinner.visibility = View.GONE
                    lookupRequested = false
                    showError(getString(R.string.account_application_address_search_error))
                }
                else -> {}
            }
        }
        return binding.root
    }

    private fun searchEircode() {
        val eircode = binding.etSearchAddress.text.toString().trim()
        // A whole-Eircode search sends an empty address id, and blank input does nothing.
        if (eircode.isNotEmpty()) lookUp(eircode, "")
    }

    private fun lookUp(eircode: String?, addressId: String) {
        // The flag must be raised before the request so the LOADING state it causes is not
        // ignored.
        lookupRequested = true
        lookupsViewModel.setAddressSearchText(eircode ?: "")
        lookupsViewModel.lookupEirCode(addressId, transactionId, eircode)
    }

    private fun showError(message: String?) {
        binding.tvSearchError.text = message
        binding.tvSearchError.visibility = View.VISIBLE
    }

    /**
     * Joins the non-blank address parts with commas. For example, lines "1 Main St", blank and
     * null, county "Cork" and eircode "X" give "1 Main St, Cork, X".
     */
    private fun inline(address: SMAddress): String =
        listOf(address.addressLine1, address.addressLine2, address.addressLine3, address.county, address.eircode)
            .filter { !it.isNullOrBlank() }.joinToString(", ")

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val MIN_SEARCH_LENGTH = 3
    }
}
