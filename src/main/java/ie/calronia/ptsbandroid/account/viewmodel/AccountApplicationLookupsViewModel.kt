/*
 * Loads the lookup lists an account application form needs, caches each one in a nullable field,
 * and publishes its state as loading, success or error through a paired ResultLiveData. Most
 * request methods check their LiveData first: with no value or an error they post loading and
 * launch a repository call on viewModelScope's main dispatcher, and otherwise they repost the
 * cached list. A successful countries fetch also builds a filtered list and a sorted list, and a
 * phone-code fetch builds a sorted list. Address autocomplete uses a counter so that only the
 * newest search is posted, while Eircode lookups post every response they get.
 */
package ie.calronia.ptsbandroid.account.viewmodel

import androidx.collection.ArrayMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ie.calronia.api.models.responses.finacle.AutoCompleteAddressSearch
import ie.calronia.api.models.responses.servicemesh.SMAddressLookupResponse
import ie.calronia.ptsbandroid.data.lookup.LookupItem
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.documents.lookup.DocumentLookupRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * All data comes from the injected repository, and every fetch runs in viewModelScope, so
 * coroutines still running are cancelled when the ViewModel is cleared.
 */
@Suppress("unused")
class AccountApplicationLookupsViewModel(
    val repository: DocumentLookupRepository
) : ViewModel() {

    /**
     * Single-letter codes are exposed only through read-only getters. The country codes and the UK
     * phone code stay private and are used only by the filter and sort helpers below.
     */
    companion object {
        private const val CodeX = "X"
        val codeX: String
            get() = CodeX

        private const val CodeU = "U"
        val codeU: String
            get() = CodeU

        private const val CodeR = "R"
        val codeR: String
            get() = CodeR

        private const val CodeH = "H"
        val codeH: String
            get() = CodeH


        /**
         * Three-letter keys compared with LookupItem.key in filterCountries and sortCountries.
         */
        private const val IrelandCountryCode = "IRL"
        private const val UkCountryCode = "GBR"
        private const val UsCountryCode = "USA"


        /**
         * Dialling codes are stored without a plus sign and compared with item keys in
         * sortPhoneCodes. Only the Irish one is readable from outside.
         */
        private const val IrelandPhoneCode = "353"
        val irelandPhoneCode: String
            get() = IrelandPhoneCode
        /**
         * Private, used only by sortPhoneCodes to place the UK code second.
         */
        private const val UkPhoneCode = "44"
    }

    // DOCUMENTS
    var maritalStatuses: ArrayList<LookupItem>? = null
    /**
     * Each list field like this stays null until its request method's fetch succeeds. The public
     * setter lets other code replace a list, and the next cached-branch call reposts whatever is
     * stored.
     */
    var residentialStatuses: ArrayList<LookupItem>? = null
    var employmentStatuses: ArrayList<LookupItem>? = null
    var occupations: ArrayList<LookupItem>? = null

    var industrySectors: ArrayList<LookupItem>? = null
    var sourceOfFunds: ArrayList<LookupItem>? = null
    var reasonsForOpening: ArrayList<LookupItem>? = null
    var monthlyLodgements: ArrayList<LookupItem>? = null

    var identityVerificationOptions: ArrayList<LookupItem>? = null

    /**
     * Built only by fillNumberOptions, and each call of it replaces the list.
     */
    var numberOptions: ArrayList<LookupItem>? = null
        private set

    // grouped address documents
    var addressDocuments: ArrayMap<String, ArrayList<LookupItem>>? = null

    // saved state
    private var addressSearchText: String = ""
    /**
     * Incremented once per autocomplete call. Each launched search keeps its own copy and drops
     * its result if this has moved on.
     */
    private var addressSearchId = 0

    /**
     * Overwritten by the latest search and not cleared when a new search starts.
     */
    var addressSearchResult: AutoCompleteAddressSearch? = null

    /**
     * Holds the last successful Eircode lookup response. A failed lookup leaves the previous
     * response in place.
     */
    var eirCodeResponse: SMAddressLookupResponse? = null

    var titles: ArrayList<LookupItem>? = null
    var genders: ArrayList<LookupItem>? = null
    var countries: ArrayList<LookupItem>? = null
    /**
     * Rebuilt by sortCountries after each successful countries fetch.
     */
    var sortedCountries: ArrayList<LookupItem>? = null
        private set
    var countryPhoneCodes: ArrayList<LookupItem>? = null
    /**
     * Built by sortPhoneCodes. No LiveData carries it, so callers read it directly after
     * countryPhoneCodesLiveData reports success.
     */
    var sortedPhoneCodes: ArrayList<LookupItem>? = null
        private set

    /**
     * document livedata
     */
    val titlesLiveData = ResultLiveData<List<LookupItem>>()
    /**
     * A null value in one of these means its list was never requested, which is what makes the
     * first request method call fetch.
     */
    val gendersLiveData = ResultLiveData<List<LookupItem>>()
    val countriesLiveData = ResultLiveData<List<LookupItem>>()
    val sortedCountriesLiveData = ResultLiveData<List<LookupItem>>()

    val countryPhoneCodesLiveData = ResultLiveData<List<LookupItem>>()
    val maritalStatusesLiveData = ResultLiveData<List<LookupItem>>()
    val residentialStatusesLiveData = ResultLiveData<List<LookupItem>>()
    val employmentStatusesLiveData = ResultLiveData<List<LookupItem>>()

    val occupationsLiveData = ResultLiveData<List<LookupItem>>()

    val industrySectorsLiveData = ResultLiveData<List<LookupItem>>()
    val sourceOfFundsLiveData = ResultLiveData<List<LookupItem>>()
    val reasonsForOpeningLiveData = ResultLiveData<List<LookupItem>>()
    val monthlyLodgementsLiveData = ResultLiveData<List<LookupItem>>()

    // countries without Ireland and the USA, with the UK first
    var filteredCountries: ArrayList<LookupItem>? = null
        /**
         * Rebuilt by filterCountries after each successful countries fetch.
         */
        private set

    val filteredCountriesLiveData = ResultLiveData<List<LookupItem>>()
    /**
     * Typed as ArrayList rather than List. It is fed only by requestVerifyIdentity.
     */
    val identityVerificationLiveData = ResultLiveData<ArrayList<LookupItem>>()

    /**
     * Carries the grouped map from requestAddressDocuments. Its null or error status decides
     * whether a new fetch starts.
     */
    val addressDocumentsLiveData = ResultLiveData<ArrayMap<String, ArrayList<LookupItem>>>()
    /**
     * Posted by setAddressSearchText and also exposed as eirCodeResult.
     */
    val addressSearchTextLiveData = ResultLiveData<String>()

    // The result from the autocomplete address search
    val addressSearchResultLiveData = ResultLiveData<AutoCompleteAddressSearch>()
    /**
     * Posted by eirCodeLookup and also exposed as addressLookupResult.
     */
    val eirCodeLiveData = ResultLiveData<SMAddressLookupResponse>()

    /** The address looked up for the Eircode picked in the search sheet */
    val addressLookupResult: ResultLiveData<SMAddressLookupResponse> get() = eirCodeLiveData

    /** The Eircode picked in the search sheet */
    val eirCodeResult: ResultLiveData<String> get() = addressSearchTextLiveData

    /**
     * Builds a fresh list each time, sized to the full input, then posts it. For example, keys
     * USA, FRA, GBR, IRL, DEU give GBR, FRA, DEU. If countries is null nothing is built or posted,
     * and any earlier filtered list stays.
     */
    private fun filterCountries() {
        this.countries?.let { list ->
            this.filteredCountries = ArrayList(list.size)
            list.forEach { item ->
                if (item.key != IrelandCountryCode && item.key != UsCountryCode) {
                    if (item.key == UkCountryCode) {
                        // Inserting at index 0 moves the UK ahead of items already added, and
                        // later items are appended after it. If the UK key appeared twice, the
                        // later copy would end up first.
                        this.filteredCountries!!.add(0, item)
                    } else {
                        this.filteredCountries!!.add(item)
                    }
                }
            }
            this.filteredCountriesLiveData.postSuccess(this.filteredCountries)
        }
    }

    // Ireland first, then the UK, then the rest in their original order
    private fun sortCountries() {
        // The result does not depend on where Ireland and the UK sit in the input. For example,
        // FRA, GBR, DEU, IRL goes FRA, then GBR to index 0 (the head is not Ireland), then DEU
        // appended, then IRL to index 0, giving IRL, GBR, FRA, DEU.
        this.countries?.let { list ->
            this.sortedCountries = ArrayList(list.size)

            list.forEach { item ->

                when {
                    item.key == IrelandCountryCode -> {
                        this.sortedCountries!!.add(0, item)
                    }
                    item.key == UkCountryCode -> {
                        // The UK goes to index 1 only when Ireland already heads the list, so
                        // Ireland keeps first place. If Ireland arrives later, its insert at index
                        // 0 pushes the UK to second.
                        if (this.sortedCountries!!.size > 0) {
                            val firstCountry = this.sortedCountries!!.get(0)
                            if (firstCountry.key == IrelandCountryCode) {
                                this.sortedCountries!!.add(1, item)
                            } else {
                                this.sortedCountries!!.add(0, item)
                            }

                        } else {
                            this.sortedCountries!!.add(0, item)

                        }
                    }
                    else -> {
                        this.sortedCountries!!.add(item)
                    }
                }


            }
            this.sortedCountriesLiveData.postSuccess(this.sortedCountries)
        }
    }

    // Irish code first, then the UK code, then the rest in their original order
    private fun sortPhoneCodes() {
        // Uses the same placement rules as sortCountries, but on dialling codes, and posts
        // nothing. For example, keys 1, 44, 353, 33 become 1, then 44, 1, then 353, 44, 1, then
        // 353, 44, 1, 33. If countryPhoneCodes is null, the old sorted list stays.
        this.countryPhoneCodes?.let { list ->
            this.sortedPhoneCodes = ArrayList(list.size)
            list.forEach { item ->

                when {
                    item.key == IrelandPhoneCode -> {
                        this.sortedPhoneCodes!!.add(0, item)
                    }
                    item.key == UkPhoneCode -> {
                        if (this.sortedPhoneCodes!!.size > 0) {
                            val firstCountry = this.sortedPhoneCodes!!.get(0)
                            if (firstCountry.key == IrelandPhoneCode) {
                                this.sortedPhoneCodes!!.add(1, item)
                            } else {
                                this.sortedPhoneCodes!!.add(0, item)
                            }

                        } else {
                            this.sortedPhoneCodes!!.add(0, item)

                        }
                    }
                    else -> {
                        this.sortedPhoneCodes!!.add(item)
                    }
                }


            }
        }

    }

    /**
     * Passes the same values on to eirCodeLookup, whose first two parameters come in the opposite
     * order, so callers of either must match arguments by name.
     */
    fun lookupEirCode(addressId: String, transactionId: String, eirCode: String?) {
        this.eirCodeLookup(transactionId, addressId, eirCode)

    }

    /**
     * Linear scan that returns the value of the first item whose key matches. A null list or no
     * match gives null.
     */
    fun findValueInList(key: String?, list: List<LookupItem>?): String? {
        list?.let {
            for (item in it) {
                if (item.key == key) {
                    return item.value
                }
            }
        }
        return null
    }

    /**
     * Like findValueInList, but the options list cannot be null, and a miss returns an empty
     * string rather than null.
     */
    fun findValueByKey(key: String?, options: ArrayList<LookupItem>): String {
        for (option in options) {
            if (option.key == key) {
                return option.value
            }
        }
        return ""
    }

    /**
     * Reverse lookup that returns the key of the first option with an equal value. If values
     * repeat, later options with that value are never returned.
     */
    fun findKeyForValue(valueToFind: String?, options: ArrayList<LookupItem>): String {
        for (option in options) {
            if (option.value == valueToFind) {
                return option.key
            }
        }
        return ""
    }

    //region DOCUMENT REQUEST
    fun requestAddressDocuments() {

        // A null value or an error state triggers a fetch. Any other earlier value, such as a
        // loading state, leads to the cached branch below instead.
        if (this.addressDocumentsLiveData.value == null ||
            this.addressDocumentsLiveData.value?.status == Resource.Status.ERROR
        ) {
            // Posting loading before launching means a second call during the fetch sees a
            // non-null, non-error value and takes the cached branch, so only one fetch runs at a
            // time.
            this.addressDocumentsLiveData.postLoading()
            viewModelScope.launch(Dispatchers.Main) {

                try {

                    // The result is stored in the field before it is posted, so a later
                    // cached-branch call can repost the same map.
                    this@AccountApplicationLookupsViewModel.addressDocuments =
                        this@AccountApplicationLookupsViewModel.repository
                            .getGroupedDocuments()

                    this@AccountApplicationLookupsViewModel.addressDocuments?.let {
                        this@AccountApplicationLookupsViewModel.addressDocumentsLiveData.postSuccess(it)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // An error status makes the next call refetch, because the check above looks
                    // for ERROR.
                    this@AccountApplicationLookupsViewModel.addressDocumentsLiveData.postError(e)
                }
            }

            return
        }

        // While a fetch is still loading the cached field is null, so nothing is reposted here.
        this.addressDocuments?.let {
            this.addressDocumentsLiveData.postSuccess(it)

        }

    }

    /**
     * Only countriesLiveData is checked. A loading or success value reposts whichever of the three
     * cached lists exist, so a call during a fetch posts nothing and starts nothing.
     */
    fun requestCountries() {
        this.countriesLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.countries?.let {
                    this.countriesLiveData.postSuccess(it)
                }
                this.filteredCountries?.let {
                    this.filteredCountriesLiveData.postSuccess(it)
                }
                this.sortedCountries?.let {
                    this.sortedCountriesLiveData.postSuccess(it)
                }
                return
            }
        }
        // All three LiveData go to loading together, because one fetch feeds all three lists.
        this.countriesLiveData.postLoading()
        this.filteredCountriesLiveData.postLoading()
        this.sortedCountriesLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.countries =
                    this@AccountApplicationLookupsViewModel.repository.fetchCntbDocuments()

                this@AccountApplicationLookupsViewModel.countries?.let {
                    this@AccountApplicationLookupsViewModel.countriesLiveData.postSuccess(it)
                    // Both helpers read the countries field, so they must run after the assignment
                    // above. Each helper posts its own list.
                    this@AccountApplicationLookupsViewModel.filterCountries()
                    this@AccountApplicationLookupsViewModel.sortCountries()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // The same error goes to all three LiveData, so each observer sees the failure.
                // The next call refetches because countriesLiveData is in error.
                this@AccountApplicationLookupsViewModel.filteredCountriesLiveData.postError(e)
                this@AccountApplicationLookupsViewModel.countriesLiveData.postError(e)
                this@AccountApplicationLookupsViewModel.sortedCountriesLiveData.postError(e)

            }
        }
    }

    /**
     * Same cache-or-fetch check as requestCountries. Only the unsorted list is reposted from
     * cache, and sortedPhoneCodes is left as it is.
     */
    fun requestCountryPhoneCodes() {
        this.countryPhoneCodesLiveData.value?.let {
            if (it.status != Resource.Status.ERROR) {
                if (this.countryPhoneCodes != null) {
                    this.countryPhoneCodesLiveData.postSuccess(this.countryPhoneCodes)
                }
                return
            }
        }
        this.countryPhoneCodesLiveData.postLoading()
        viewModelScope.launch(Dispatchers.Main) {

            try {
                this@AccountApplicationLookupsViewModel.countryPhoneCodes =
                    this@AccountApplicationLookupsViewModel.repository.fetchCntcDocuments()

                this@AccountApplicationLookupsViewModel.countryPhoneCodes?.let {
                    this@AccountApplicationLookupsViewModel.countryPhoneCodesLiveData.postSuccess(it)
                    // sortPhoneCodes reads countryPhoneCodes, so it must follow the assignment
                    // above. It runs only when the fetch returns a non-null list.
                    this@AccountApplicationLookupsViewModel.sortPhoneCodes()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.countryPhoneCodesLiveData.postError(e)

            }
        }

    }

    fun autoCompleteAddressSearch(text: String) {


        // No caching here: every call starts a new search. Only the result of the most recent
        // call is stored and posted; results of earlier calls are ignored.
        this.addressSearchResultLiveData.postLoading()
        // The pre-increment gives each call a new id. If call A gets 1 and call B gets 2, then
        // when A's response arrives 1 is not 2, and A's result is dropped.
        val searchId = ++this.addressSearchId



        viewModelScope.launch(Dispatchers.Main) {

            try {

                val result =
                    this@AccountApplicationLookupsViewModel.repository.autoCompleteAddress(text)
                // Checked after the suspending call returns, because a newer search may have
                // started while this one waited. The increment and this check both run on the main
                // thread.
                if (searchId != this@AccountApplicationLookupsViewModel.addressSearchId) return@launch
                this@AccountApplicationLookupsViewModel.addressSearchResult = result

                this@AccountApplicationLookupsViewModel.addressSearchResult?.let {
                    this@AccountApplicationLookupsViewModel.addressSearchResultLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Errors follow the same rule, so a failed older search cannot overwrite the state
                // of the newest one.
                if (searchId == this@AccountApplicationLookupsViewModel.addressSearchId) {
                    this@AccountApplicationLookupsViewModel.addressSearchResultLiveData.postError(e)
                }

            }
        }


    }

    /**
     * The list starts with capacity 20 but ends with 21 entries.
     */
    fun fillNumberOptions() {
        this.numberOptions = ArrayList(20)

        var i = -1
        // The old value of i is compared before it is incremented. -1 < 20 adds "0", and so on
        // until 19 < 20 adds "20". When i is 20 the check fails, giving keys and values "0"
        // through "20".
        while (i++ < 20) {
            numberOptions!!.add(LookupItem(i.toString(), i.toString()))
        }
    }

    /**
     * Posts the text as a success with no fetch, so observers of eirCodeResult receive it
     * directly.
     */
    fun setAddressSearchText(text: String) {
        this.addressSearchText = if (text.isEmpty()) {
            ""
        } else {
            text
        }
        this.addressSearchTextLiveData.postSuccess(this.addressSearchText)
    }

    /**
     * Cache-or-fetch pattern shared by the single-list request methods below. A null value or an
     * error status starts a fetch. A loading or success value reposts the cached list if there is
     * one and returns, so a call made while a fetch is running posts nothing.
     */
    fun requestEmploymentStatuses() {
        this.employmentStatusesLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.employmentStatuses?.let {
                    this.employmentStatusesLiveData.postSuccess(it)
                }
                return
            }
        }
        // Loading is posted before the launch, so calls made before the fetch ends take the cached
        // branch instead of starting another fetch.
        this.employmentStatusesLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.employmentStatuses =
                    this@AccountApplicationLookupsViewModel.repository.fetchDempDocuments()

                this@AccountApplicationLookupsViewModel.employmentStatuses?.let {
                    this@AccountApplicationLookupsViewModel.employmentStatusesLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.employmentStatusesLiveData.postError(e)

            }
        }
    }

    /**
     * Nothing is cached or de-duplicated here: every call fetches. If calls overlap, the last
     * response to arrive is the one stored and posted. The repository receives eirCode first, then
     * addressId, then transactionId.
     */
    fun eirCodeLookup(transactionId: String, addressId: String, eirCode: String?) {

        this.eirCodeLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.eirCodeResponse =
                    this@AccountApplicationLookupsViewModel.repository
                        .lookupAddress(eirCode, addressId, transactionId)

                this@AccountApplicationLookupsViewModel.eirCodeResponse?.let {
                    this@AccountApplicationLookupsViewModel.eirCodeLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.eirCodeLiveData.postError(e)

            }
        }
    }


    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchGenDocuments.
     */
    fun requestGenders() {
        this.gendersLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.genders?.let {
                    this.gendersLiveData.postSuccess(it)
                }
                return
            }
        }
        this.gendersLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.genders =
                    this@AccountApplicationLookupsViewModel.repository.fetchGenDocuments()

                this@AccountApplicationLookupsViewModel.genders?.let {
                    this@AccountApplicationLookupsViewModel.gendersLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.gendersLiveData.postError(e)

            }
        }
    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchIndsDocuments.
     */
    fun requestIndustrySectors() {
        this.industrySectorsLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.industrySectors?.let {
                    this.industrySectorsLiveData.postSuccess(it)
                }
                return
            }
        }
        this.industrySectorsLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.industrySectors =
                    this@AccountApplicationLookupsViewModel.repository.fetchIndsDocuments()

                this@AccountApplicationLookupsViewModel.industrySectors?.let {
                    this@AccountApplicationLookupsViewModel.industrySectorsLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.industrySectorsLiveData.postError(e)

            }
        }
    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchDmarDocuments.
     */
    fun requestMaritalStatuses() {
        this.maritalStatusesLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.maritalStatuses?.let {
                    this.maritalStatusesLiveData.postSuccess(it)
                }
                return
            }
        }
        this.maritalStatusesLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.maritalStatuses =
                    this@AccountApplicationLookupsViewModel.repository.fetchDmarDocuments()

                this@AccountApplicationLookupsViewModel.maritalStatuses?.let {
                    this@AccountApplicationLookupsViewModel.maritalStatusesLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.maritalStatusesLiveData.postError(e)

            }
        }
    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchLodgDocuments.
     */
    fun requestMonthlyLodgements() {
        this.monthlyLodgementsLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.monthlyLodgements?.let {
                    this.monthlyLodgementsLiveData.postSuccess(it)
                }
                return
            }
        }
        this.monthlyLodgementsLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.monthlyLodgements =
                    this@AccountApplicationLookupsViewModel.repository.fetchLodgDocuments()

                this@AccountApplicationLookupsViewModel.monthlyLodgements?.let {
                    this@AccountApplicationLookupsViewModel.monthlyLodgementsLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.monthlyLodgementsLiveData.postError(e)

            }
        }
    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchOcpDocuments.
     */
    fun requestOccupations() {
        this.occupationsLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.occupations?.let {
                    this.occupationsLiveData.postSuccess(it)
                }
                return
            }
        }
        this.occupationsLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.occupations =
                    this@AccountApplicationLookupsViewModel.repository.fetchOcpDocuments()

                this@AccountApplicationLookupsViewModel.occupations?.let {
                    this@AccountApplicationLookupsViewModel.occupationsLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.occupationsLiveData.postError(e)

            }
        }
    }


    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchRoaoDocuments.
     */
    fun requestReasonForOpening() {
        this.reasonsForOpeningLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.reasonsForOpening?.let {
                    this.reasonsForOpeningLiveData.postSuccess(it)
                }
                return
            }
        }
        this.reasonsForOpeningLiveData.postLoading()


        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.reasonsForOpening =
                    this@AccountApplicationLookupsViewModel.repository.fetchRoaoDocuments()

                this@AccountApplicationLookupsViewModel.reasonsForOpening?.let {
                    this@AccountApplicationLookupsViewModel.reasonsForOpeningLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.reasonsForOpeningLiveData.postError(e)

            }
        }

    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchResDocuments.
     */
    fun requestResidentialStatuses() {
        this.residentialStatusesLiveData.value?.let { resource ->
            if (resource.status != Resource
                .Status
                .ERROR
            ) {
                this.residentialStatuses?.let {
                    this.residentialStatusesLiveData.postSuccess(it)
                }
                return
            }
        }
        this.residentialStatusesLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.residentialStatuses =
                    this@AccountApplicationLookupsViewModel.repository.fetchResDocuments()

                this@AccountApplicationLookupsViewModel.residentialStatuses?.let {
                    this@AccountApplicationLookupsViewModel.residentialStatusesLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.residentialStatusesLiveData.postError(e)

            }
        }
    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchDsinDocuments.
     */
    fun requestSourceOfFunds() {
        this.sourceOfFundsLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.sourceOfFunds?.let {
                    this.sourceOfFundsLiveData.postSuccess(it)
                }
                return
            }
        }
        this.sourceOfFundsLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.sourceOfFunds =
                    this@AccountApplicationLookupsViewModel.repository.fetchDsinDocuments()

                this@AccountApplicationLookupsViewModel.sourceOfFunds?.let {
                    this@AccountApplicationLookupsViewModel.sourceOfFundsLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.sourceOfFundsLiveData.postError(e)

            }
        }

    }

    /**
     * Same cache-or-fetch pattern as requestEmploymentStatuses, filled from fetchDsalDocuments.
     */
    fun requestTitles() {
        this.titlesLiveData.value?.let { resource ->
            if (resource.status != Resource.Status.ERROR) {
                this.titles?.let {
                    this.titlesLiveData.postSuccess(it)
                }
                return
            }
        }
        this.titlesLiveData.postLoading()

        viewModelScope.launch(Dispatchers.Main) {

            try {

                this@AccountApplicationLookupsViewModel.titles =
                    this@AccountApplicationLookupsViewModel.repository.fetchDsalDocuments()

                this@AccountApplicationLookupsViewModel.titles?.let {
                    this@AccountApplicationLookupsViewModel.titlesLiveData.postSuccess(it)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                this@AccountApplicationLookupsViewModel.titlesLiveData.postError(e)

            }
        }
    }

    fun requestVerifyIdentity() {

        // As in requestAddressDocuments, a null value or an error state triggers a fetch. While a
        // fetch is loading the else branch runs with no cached options, so nothing is posted.
        if (this.identityVerificationLiveData.value == null ||
            this.identityVerificationLiveData.value?.status == Resource.Status.ERROR
        ) {
            // Loading is posted before the launch so that repeat calls during the fetch take the
            // else branch rather than starting another fetch.
            this.identityVerificationLiveData.postLoading()
            viewModelScope.launch(Dispatchers.Main) {

                try {

                    this@AccountApplicationLookupsViewModel.identityVerificationOptions =
                        this@AccountApplicationLookupsViewModel.repository.fetchIdentityDocuments()

                    this@AccountApplicationLookupsViewModel.identityVerificationOptions?.let {
                        this@AccountApplicationLookupsViewModel.identityVerificationLiveData.postSuccess(it)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // An error status lets the next call take the fetch branch again.
                    this@AccountApplicationLookupsViewModel.identityVerificationLiveData.postError(e)

                }
            }
        } else {
            // Reposts the cached options so that an observer that attaches late receives them.
            this.identityVerificationOptions?.let {
                this.identityVerificationLiveData.postSuccess(it)

            }

        }
    }

    // endregion

    public override fun onCleared() {

    }
}
