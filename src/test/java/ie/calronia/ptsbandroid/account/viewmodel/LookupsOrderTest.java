/*
 * Checks the order in which AccountApplicationLookupsViewModel hands out lookup lists fetched from
 * a BankServer started for each test. setUp starts the server and points APIService at its URL
 * before it builds the view model, so the repository's requests reach this server. Each test calls
 * a request method and polls the matching LiveData with Screens.waitFor until its Resource reaches
 * SUCCESS. It then compares the item keys pulled out by keys against the expected order. tearDown
 * clears the stored tokens and shuts the server down.
 */
package ie.calronia.ptsbandroid.account.viewmodel;

import static org.junit.Assert.assertEquals;

import androidx.collection.ArrayMap;

import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.data.lookup.LookupItem;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.documents.lookup.DocumentLookupRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The accepted documents from the server, in the order LookupOrderComparator gives them. */
@RunWith(RobolectricTestRunner.class)
public class LookupsOrderTest {

    private BankServer server;
    private AccountApplicationLookupsViewModel lookups;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        // Must come before the view model and repository are built, so their requests go to this
        // test's server.
        APIService.setBaseUrl(server.getBaseUrl());
        // The repository takes the Robolectric application as its context.
        lookups = new AccountApplicationLookupsViewModel(new DocumentLookupRepository(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() throws Exception {
        // Tokens are cleared through a static call so that no test starts with the previous test's
        // tokens.
        BaseDPRepository.clearTokens();
        server.shutdown();
    }

    /**
     * Reduces items to their keys so a whole order can be compared in one assertion; an empty list
     * gives an empty list.
     */
    private static List<String> keys(List<LookupItem> items) {
        List<String> keys = new ArrayList<>();
        for (LookupItem item : items) {
            keys.add(item.getKey());
        }
        return keys;
    }

    /** The server sends SKY, WATER, EIR, VFONE, BGE, ELECT; WATER is in no order list, so it goes last. */
    @Test
    public void proofOfAddressDocumentsFollowTheUtilityBillOrder() {
        lookups.requestAddressDocuments();
        // The null check comes first because the LiveData holds no value until its first emission;
        // the wait allows 5000 ms.
        Screens.waitFor(() -> lookups.getAddressDocumentsLiveData().getValue() != null
                && lookups.getAddressDocumentsLiveData().getValue().getStatus() == Resource.Status.SUCCESS, 5000);

        // Address documents arrive grouped by category name; get returns null for a group that is
        // absent, and keys would then throw.
        ArrayMap<String, ArrayList<LookupItem>> groups = lookups.getAddressDocumentsLiveData().getValue().getData();
        assertEquals(Arrays.asList("BGE", "EIR", "ELECT", "SKY", "VFONE", "WATER"), keys(groups.get("Utility bill")));
        assertEquals(Arrays.asList("BANK"), keys(groups.get("Financial statement")));
    }

    @Test
    public void identityDocumentsFollowTheIdentityOrder() {
        lookups.requestVerifyIdentity();
        Screens.waitFor(() -> lookups.getIdentityVerificationLiveData().getValue() != null
                && lookups.getIdentityVerificationLiveData().getValue().getStatus() == Resource.Status.SUCCESS, 5000);

        // Identity documents come back as one flat list, not grouped by category.
        assertEquals(Arrays.asList("PP", "IPC", "IEDL", "UKDL"), keys(lookups.getIdentityVerificationLiveData().getValue().getData()));
    }

    /** Countries: Ireland, then the UK, then the rest as sent; phone codes likewise, kept apart from the countries. */
    @Test
    public void countriesAndPhoneCodesPutIrelandAndTheUkFirstAndStayApart() {
        lookups.requestCountries();
        Screens.waitFor(() -> lookups.getSortedCountriesLiveData().getValue() != null
                && lookups.getSortedCountriesLiveData().getValue().getStatus() == Resource.Status.SUCCESS, 5000);
        lookups.requestCountryPhoneCodes();
        Screens.waitFor(() -> lookups.getCountryPhoneCodesLiveData().getValue() != null
                && lookups.getCountryPhoneCodesLiveData().getValue().getStatus() == Resource.Status.SUCCESS, 5000);
        // Gives the main thread 50 ms more after both loads, because the phone codes below are
        // read from getSortedPhoneCodes directly and not from the LiveData that was waited on.
        Screens.settle(50);

        assertEquals(Arrays.asList("IRL", "GBR", "FRA", "DEU", "POL", "USA"),
                keys(lookups.getSortedCountriesLiveData().getValue().getData()));
        // The keys are dialling codes, so 353 and 44 lead here just as IRL and GBR lead the
        // country list.
        assertEquals(Arrays.asList("353", "44", "33", "48", "1"), keys(lookups.getSortedPhoneCodes()));
    }
}
