/*
 * Loads four pieces of CMS content for the account-application screens, builds a full HTML page
 * from each and publishes it through its own ResultLiveData. Each fetch method follows the same
 * path. If its private HTML field already holds a page, it republishes that page at once.
 * Otherwise it marks its live data as loading, asks CmsRepository for JSON on the IO dispatcher,
 * pulls the body HTML from a fixed JSON path, and wraps it in a page that links two shared
 * stylesheets. It then stores the page in the field and posts success, so later calls reuse the
 * stored page without a new request.
 */
package ie.calronia.ptsbandroid.account.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonArray
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.documents.lookup.CmsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccountApplicationCmsViewModel (
    val repo: CmsRepository
) : ViewModel() {

    /**
     * Cached page for each fetch method. It stays null until that method succeeds, and only a
     * success sets it, so after an error the next call fetches again.
     */
    private var accountListHtml: String? = null
    private var exploreDetailsHtml: String? = null
    private var faqHtml: String? = null
    private var accountFeaturesHtml: String? = null

    /**
     * Observed by the UI. Each receives loading and then success or error from its matching fetch
     * method, or success straight away when the cache is filled.
     */
    val accountListLiveData = ResultLiveData<String>()
    val exploreDetailsLiveData = ResultLiveData<String>()
    val faqLiveData = ResultLiveData<String>()
    val accountFeaturesLiveData = ResultLiveData<String>()

    fun fetchAccountFeaturesHtml() {
        // A cached page is posted synchronously, and the method returns before any loading state
        // or coroutine starts.
        this.accountFeaturesHtml?.let {
            accountFeaturesLiveData.setSuccess(it)
            return
        }
        accountFeaturesLiveData.setLoading()
        // Work runs on Dispatchers.IO inside viewModelScope, so it is cancelled when the ViewModel
        // is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val content = repo.getJsonFromCms("15852")
                if (content != null) {
                    // Uses only the first element of contentAreaCentral.expandedValue. If a key is
                    // missing, Gson returns null and the Kotlin call on it throws; an empty array
                    // throws an index error. Both end in the catch below as an error.
                    val expandedValue = content.get("contentAreaCentral").asJsonObject.get("expandedValue").asJsonArray[0].asJsonObject
                    val mainBody = expandedValue.get("mainBody").asJsonObject.get("value").asString
                    val html = "<html class=\"body-copy\"><head><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/css/main.min.css\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/In-app.css\"/></head><body>$mainBody</body></html>"
                    this@AccountApplicationCmsViewModel.accountFeaturesHtml = html
                    accountFeaturesLiveData.setSuccess(html)
                } else {
                    accountFeaturesLiveData.setError(Exception("Account Features JSON Null from Endpoint"))
                }
            } catch (error: Throwable) {
                // Catching Throwable turns any network or parsing failure into an error on the
                // live data instead of failing the coroutine.
                error.printStackTrace()
                accountFeaturesLiveData.setError(error)
            }
        }
    }

    fun fetchAccountListHtml() {
        this.accountListHtml?.let {
            accountListLiveData.setSuccess(it)
            return
        }
        accountListLiveData.setLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val content = repo.getJsonFromCms("169")
                if (content != null) {
                    // Unlike the other fetches, this one uses every element of the array and joins
                    // them in order.
                    val expandedValues: JsonArray = content.get("contentAreaCentral").asJsonObject.get("expandedValue").asJsonArray
                    var mainBody = ""
                    for (i in 0 until expandedValues.size()) {
                        // This inner catch skips only an element whose mainBody or value is
                        // missing (NullPointerException). Other parse errors still fail the whole
                        // fetch through the outer catch.
                        try {
                            val expandedValue = expandedValues[i].asJsonObject
                            val body = expandedValue.get("mainBody").asJsonObject.get("value").asString
                            // Elements containing an h2/strong heading are wrapped in an app-box
                            // div. For example, the items "<h2><strong>A</strong></h2>" and
                            // "<p>b</p>" become "<div
                            // class="app-box"><h2><strong>A</strong></h2></div><p>b</p>".
                            if (body.contains("<h2><strong>")) {
                                // Section Header
                                mainBody += ("<div class=\"app-box\">" + body + "</div>")
                            } else {
                                mainBody += body
                            }
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                    // An empty array, or one where every element was skipped, still yields a page
                    // with an empty body, which is cached and posted as success.
                    val html = "<html class=\"body-copy\"><head><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/css/main.min.css\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/In-app.css\"/></head><body>$mainBody</body></html>"
                    this@AccountApplicationCmsViewModel.accountListHtml = html
                    accountListLiveData.setSuccess(html)
                } else accountListLiveData.setError(Exception("Account List JSON Null from Endpoint"))
            } catch (error: Throwable) {
                error.printStackTrace()
                accountListLiveData.setError(error)
            }
        }
    }

    fun fetchExploreAccountDetailsHtml() {
        this.exploreDetailsHtml?.let {
            exploreDetailsLiveData.setSuccess(it)
            return
        }
        exploreDetailsLiveData.setLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val content = repo.getJsonFromCms("170")
                if (content != null) {
                    // This response is read at its top level (mainBody.value) rather than through
                    // a content area, and its page gets the extra features class.
                    val expandedValue = content["mainBody"].asJsonObject["value"].asString
                    val html = "<html class=\"body-copy features\"><head><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/css/main.min.css\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/In-app.css\"/></head><body>$expandedValue</body></html>"
                    this@AccountApplicationCmsViewModel.exploreDetailsHtml = html
                    exploreDetailsLiveData.setSuccess(html)
                } else {
                    exploreDetailsLiveData.setError(Exception("Explore Account Details JSON Null from Endpoint"))
                }
            } catch (error: Throwable) {
                error.printStackTrace()
                exploreDetailsLiveData.setError(error)
            }
        }
    }

    fun fetchFaqHtml() {
        this.faqHtml?.let {
            faqLiveData.setSuccess(it)
            return
        }
        faqLiveData.setLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val content = repo.getJsonFromCms("16197")
                if (content != null) {
                    // Same first-element extraction as the features page, but read from
                    // mainContentArea.
                    val expandedValue = content.get("mainContentArea").asJsonObject.get("expandedValue").asJsonArray[0].asJsonObject
                    val mainBody = expandedValue.get("mainBody").asJsonObject.get("value").asString
                    val html = "<html class=\"body-copy\"><head><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/css/main.min.css\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"https://www.bank.example/Content/In-app.css\"/></head><body>$mainBody</body></html>"
                    this@AccountApplicationCmsViewModel.faqHtml = html
                    faqLiveData.setSuccess(html)
                } else {
                    faqLiveData.setError(Exception("FAQ JSON Null from Endpoint"))
                }
            } catch (error: Throwable) {
                error.printStackTrace()
                faqLiveData.setError(error)
            }
        }
    }
}
