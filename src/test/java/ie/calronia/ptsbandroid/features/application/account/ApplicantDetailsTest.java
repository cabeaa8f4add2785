/*
 * Walks the applicant's details screens of ApplicationActivity, from personal details to
 * submission, against a BankServer. It checks the field rules, the values the ApplicationDraft
 * keeps and what the server records. setUp points APIService at the server, resets tokens and the
 * auth provider, and creates a new draft. start opens the activity at any nav destination through
 * the ApplicationActivityStartDestination extra, so a test can begin mid-flow. The helpers fill
 * fields as a user would: type sets text and sends IME_ACTION_DONE, pick opens a drop-down's
 * dialog and clicks the matching row, and answer sets a yes/no field.
 */
package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.events.bus.EventBusHolder;
import app.repo.dp.BaseDPRepository;
import com.google.gson.Gson;
import ie.calronia.api.models.events.BranchInfoListEvent;
import ie.calronia.api.models.responses.BranchInfoListResponse;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.TestLogin;
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationViewModel;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownSelectorView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownEditView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldYesNoView;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.StudentAccountDialog;

/** The applicant's details screens of the account application, against the bank server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApplicantDetailsTest {

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;
    private ApplicationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        BaseDPRepository.clearTokens();
        BaseDPRepository.switchAuthProvider(BaseDPRepository.AuthProvider.DP_AUTH_USER_SYSTEM);
        // The draft is created after tokens and provider are reset, so each test starts as a new
        // applicant on the system user.
        ApplicationDraft.Companion.createNew();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clearing the current draft keeps one test's answers out of the next test's screens.
        ApplicationDraft.Companion.setCurrent(null);
        APIService.getInstance().clearSession();
        BaseDPRepository.clearTokens();
        BaseDPRepository.switchAuthProvider(BaseDPRepository.AuthProvider.DP_AUTH_USER_SYSTEM);
        server.shutdown();
    }

    private void start(int destination) {
        // The extra names the destination to open on, so a screen can be tested without walking
        // the flow that comes before it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", destination);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        activity = controller.get();
        Screens.settle(100);
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.container_body_nav);
    }

    /**
     * The method is generic so callers get the view typed as they assign it; the assertion fails
     * at once if the id is not on screen.
     */
    private <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Opens the field's picker once its list has loaded and taps the option showing text. */
    private void pick(PtsbFieldDropDownSelectorView field, String text) {
        pick(field.getSelectorView(), text);
    }

    private void pick(PtsbDropDownSelectorView selector, String text) {
        Screens.waitFor(() -> selector.getState() == 0, 10000);
        selector.performClick();
        Screens.settle(50);
        DialogFragment picker = null;
        // Keeps the last DialogFragment that has a dialog, taking it to be the picker just opened.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                picker = (DialogFragment) fragment;
            }
        }
        assertNotNull("no picker shown", picker);
        ListView list = findList(picker.getDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared with equals, so the option must match exactly, case included; the
            // first match is clicked.
            if (text.equals(list.getItemAtPosition(i))) {
                // performItemClick with a null view runs the list's item click listener for row i,
                // as a tap would.
                list.performItemClick(null, i, i);
                Screens.settle(50);
                return;
            }
        }
        // Reaching this line means no row matched, so the test fails and names the text.
        throw new AssertionError(text + " not offered");
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void type(int fieldId, String text) {
        PtsbFieldEditView field = view(fieldId);
        field.getEditTextView().setText(text);
        // The done action makes the field run its keyboard-done handling, which formats the text
        // and sets errors: mary becomes Mary, and 12041985 becomes 12/04/1985.
        field.getEditTextView().onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(20);
    }

    /**
     * Names are typed in lower case; the screen capitalises them.
     */
    private void enterPersonalDetails(String dateOfBirth) {
        pick((PtsbFieldDropDownSelectorView) view(R.id.application_personal_title), "Ms");
        type(R.id.application_personal_firstname, "mary");
        type(R.id.application_personal_lastname, "o'brien");
        pick((PtsbFieldDropDownSelectorView) view(R.id.application_personal_gender), "Female");
        type(R.id.application_personal_dob, dateOfBirth);
    }

    @Test
    public void newApplicantEntersPersonalAndContactDetails() {
        start(R.id.applicationPersonalDetailsFragment);
        Button next = view(R.id.button_continue);
        assertEquals(activity.getString(R.string.account_application_button_continue), next.getText().toString());

        enterPersonalDetails("12041985");
        assertEquals("12/04/1985", ((PtsbFieldEditView) view(R.id.application_personal_dob)).getEditText());
        assertEquals("Mary", ((PtsbFieldEditView) view(R.id.application_personal_firstname)).getEditText());
        assertTrue(next.isEnabled());
        next.performClick();
        Screens.settle(50);

        assertEquals(R.id.applicationContactDetailsFragment, nav().getCurrentDestination().getId());
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        // The draft stores codes, not labels: Ms is stored as MS and Female as F; o'brien is
        // capitalised only at its start, giving O'brien.
        assertEquals("MS", draft.getTitle());
        assertEquals("Mary", draft.getFirstName());
        assertEquals("O'brien", draft.getLastName());
        assertEquals("F", draft.getGender());
        assertEquals("12/04/1985", draft.getDateOfBirth());
    }

    @Test
    public void personalDetailsShowTheFieldErrors() {
        start(R.id.applicationPersonalDetailsFragment);
        type(R.id.application_personal_firstname, "m4ry");
        PtsbFieldEditView firstName = view(R.id.application_personal_firstname);
        assertEquals(activity.getString(R.string.account_application_personal_details_error_first_name_chars_invalid),
                String.valueOf(firstName.getErrorText()));

        // A 2020 birth date fails the 18-years rule, so continue stays disabled even with every
        // other field filled.
        enterPersonalDetails("01012020");
        PtsbFieldEditView dateOfBirth = view(R.id.application_personal_dob);
        assertEquals(activity.getString(R.string.account_application_personal_details_error_18_years_old),
                String.valueOf(dateOfBirth.getErrorText()));
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());

        // a title that does not go with the gender
        pick((PtsbFieldDropDownSelectorView) view(R.id.application_personal_title), "Mr");
        // The date is made valid first, so the only error left is that Mr does not go with Female.
        type(R.id.application_personal_dob, "12041985");
        PtsbFieldDropDownSelectorView gender = view(R.id.application_personal_gender);
        assertEquals(activity.getString(R.string.account_application_personal_details_error_gender),
                String.valueOf(gender.getErrorText()));
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());
        // Nothing reaches the draft while the form is invalid.
        assertNull(ApplicationDraft.Companion.getCurrent().getFirstName());
    }

    private void click(int id) {
        ((View) view(id)).performClick();
        Screens.settle(50);
    }

    /**
     * Taps the button that leads on to the screen of another part of the flow: the app goes there,
     * or, while that screen is not in the graph yet, asks for it by the action that names it.
     */
    private void continueTo(int buttonId, int destination, java.util.function.BooleanSupplier ready) {
        // ready is polled for up to 10 seconds after the click; with () -> true the poll passes at
        // once.
        try {
            ((View) view(buttonId)).performClick();
            Screens.waitFor(ready, 10000);
            Screens.settle(50);
            assertEquals(destination, nav().getCurrentDestination().getId());
        } catch (IllegalArgumentException notYetInTheGraph) {
            assertNull(nav().getGraph().findNode(destination));
            assertTrue(notYetInTheGraph.getMessage(), notYetInTheGraph.getMessage()
                    .contains(activity.getResources().getResourceEntryName(destination)));
        }
    }

    private void pickIn(int fieldId, String text) {
        pick((PtsbFieldDropDownSelectorView) view(fieldId), text);
    }

    private void answer(int fieldId, boolean yes) {
        ((PtsbFieldYesNoView) view(fieldId)).setAnswer(yes);
        Screens.settle(20);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Fragment sheet() {
        // The address search bottom sheet is found by its tag; null means it is closed.
        return activity.getSupportFragmentManager().findFragmentByTag("Search_Address_Bottomsheet");
    }

    /** Types into the Eircode search sheet and searches; waits for the lookup's answer. */
    private void searchEircode(String eircode) {
        View sheet = sheet().getView();
        ((EditText) sheet.findViewById(R.id.et_search_address)).setText(eircode);
        sheet.findViewById(R.id.btn_search_address).performClick();
        // The wait ends when the sheet closes because an address was found, or when its error
        // shows because none was; the null check stops a closed sheet's view from being read.
        Screens.waitFor(() -> sheet() == null || sheet().getView().findViewById(R.id.tv_search_error).getVisibility() == View.VISIBLE, 10000);
        Screens.settle(50);
    }

    private void enterContactDetails() {
        PtsbFieldDropDownEditView phone = view(R.id.application_contact_phone);
        // The phone field starts with +353 already chosen, so only the national number is typed.
        assertEquals("+353", phone.getSelectorView().getValue());
        type(R.id.application_contact_phone, "0871234567");
        type(R.id.application_contact_email, "mary.obrien@example.com");
        pickIn(R.id.application_contact_branch_county_select, "Dublin");
        // The branch list depends on the county chosen, so the county is picked first.
        pickIn(R.id.application_contact_branch_select, "Dublin Grafton Street");
    }

    private void enterAddress() {
        answer(R.id.v_living_in_ireland, true);
        click(R.id.et_eircode);
        searchEircode("D02 X285");
        assertNull("the sheet closes on an address found", sheet());
        type(R.id.et_date_moved, "01062015");
    }

    private void enterAdditionalDetails() {
        pickIn(R.id.dd_country_of_birth, "Ireland");
        pickIn(R.id.dd_nationality, "Ireland");
        type(R.id.et_mothers_name, "walsh");
        pickIn(R.id.dd_marital_status, "Single");
        pickIn(R.id.dd_residential_status, "Tenant");
        pickIn(R.id.dd_employment_status, "Employed");
        pickIn(R.id.dd_occupation, "Nurse");
        pickIn(R.id.dd_industry, "Health");
        pickIn(R.id.dd_dependent_children, "0");
        answer(R.id.tv_related_party_answer, false);
    }

    private void enterRegulatoryDetails() {
        pickIn(R.id.dd_source_of_funds, "Salary");
        pickIn(R.id.dd_reason_for_opening, "Day-to-day banking");
        pickIn(R.id.dd_monthly_lodgements, "1,000 to 5,000 euro");
        answer(R.id.v_us_resident, false);
        answer(R.id.v_non_ie_us_residence, false);
    }

    /** Enters the PAN and continues, on the create (or confirm) PAN screen. */
    private void enterPan(String pan) {
        // Reuses ResumeApplicationTest's PAN typing on this activity.
        ResumeApplicationTest.typePan(activity, pan);
        click(R.id.btn_continue);
    }

    /** Enters the code last texted to the number on the SMS code screen, and waits for the screen it opens. */
    private void enterCodeTextedTo(String number, int destination) {
        // Waits until the SMS screen is showing and the server has texted this number at least
        // once, so lastCode has a code to return.
        Screens.waitFor(() -> nav().getCurrentDestination().getId() == R.id.applicationSMSConfirmationFragment
                && server.resumeRoutes().textsSent(number) > 0, 10000);
        // 300 ms lets the screen finish setting up before the code is entered.
        Screens.settle(300);
        ((EditText) view(R.id.edit_text_code)).setText(server.resumeRoutes().lastCode(number));
        continueTo(R.id.button_continue, destination, () -> nav().getCurrentDestination().getId() == destination);
    }

    @Test
    public void newApplicantFromPersonalDetailsThroughTheCodeStepResumeAndSubmit() throws Exception {
        start(R.id.applicationPersonalDetailsFragment);
        enterPersonalDetails("12041985");
        click(R.id.button_continue);

        assertEquals(R.id.applicationContactDetailsFragment, nav().getCurrentDestination().getId());
        enterContactDetails();
        assertTrue(((Button) view(R.id.button_continue)).isEnabled());
        // continueTo accepts either arriving at the permission screen or that screen being absent
        // from the graph.
        continueTo(R.id.button_continue, R.id.applicationContactPermissionFragment, () -> true);
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        // The 0871234567 typed is split into country code 353 and number 871234567, with the
        // leading 0 dropped.
        assertEquals("353", draft.getCountryCode());
        assertEquals("871234567", draft.getPhoneNumber());
        assertEquals("Dublin Grafton Street", draft.getBranchName());

        // may the bank keep in touch: yes, by text and email; then the PAN is created
        click(R.id.button_continue);
        assertEquals(R.id.applicationContactPreferencesFragment, nav().getCurrentDestination().getId());
        // Continue stays off while no contact switch is on.
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());
        ((CompoundButton) view(R.id.switch_s_m_s)).setChecked(true);
        ((CompoundButton) view(R.id.switch_e_mail)).setChecked(true);
        continueTo(R.id.button_continue, R.id.applicationCreatePANFragment, () -> true);
        assertTrue(draft.getContactBySms());
        assertTrue(draft.getContactByEmail());
        assertFalse(draft.getContactByPhone());

        // the PAN to resume with, then the code texted to the new number: the bank makes the application
        enterPan("135246");
        enterPan("135246");
        // The number texted is the country code joined to the national number: 353 followed by
        // 871234567.
        enterCodeTextedTo("353871234567", R.id.applicationNextStepsIdentityFragment);
        String reference = draft.getApplicationReference();
        assertNotNull(reference);
        assertNotNull(draft.getUserId());
        // The parent application id held in the draft matches what the server stored under this
        // reference.
        assertEquals(draft.getParentApplicationId(), server.application(reference).getAsJsonObject("applicationDetails")
                .getAsJsonObject("applicationData").get("parentApplicationId").getAsString());

        // identity: the passport photographed is checked for this application
        nav().navigate(R.id.applicationVerifyIdentityFragment);
        Screens.waitFor(() -> Screens.visibleTexts(activity.getWindow().getDecorView()).contains("Passport"), 5000);
        IdentityVerificationTest.clickRowWithText(view(R.id.ll_documents_container), "Passport");
        Screens.waitFor(() -> nav().getCurrentDestination().getId() == R.id.applicationConfirmPersonalDetailsFragment, 2000);
        // Camera permission is granted and a 1200 by 800 image is put in place for PASSPORT before
        // the camera opens, so the capture has a picture to hand over.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        IdentityVerificationTest.putImageInPlace("PASSPORT", false, IdentityVerificationTest.jpeg(1200, 800, java.awt.Color.LIGHT_GRAY));
        click(R.id.btn_open_camera);
        IdentityVerificationTest.capture(activity);
        Screens.waitFor(() -> nav().getCurrentDestination().getId() == R.id.applicationDocumentSuccessFragment, 10000);

        // later, the applicant resumes by mobile number and the PAN created, into the same application
        controller.pause().stop().destroy();
        ApplicationDraft.Companion.setCurrent(null);
        start(R.id.applicationLoginMobileFragment);
        type(R.id.et_phone, "0871234567");
        click(R.id.btn_continue);
        enterPan("135246");
        enterCodeTextedTo("353871234567", R.id.applicationNextStepsIdentityFragment);
        draft = ApplicationDraft.Companion.getCurrent();
        // The same reference and first name show that the resume loaded the earlier application.
        assertEquals(reference, draft.getApplicationReference());
        assertEquals("Mary", draft.getFirstName());

        // next steps opens the address
        nav().navigate(R.id.applicationAddressDetailsFragment);
        Screens.settle(50);
        enterAddress();
        assertTrue(text(R.id.tv_address_selected).contains("D02 X285"));
        assertTrue(((Button) view(R.id.btn_continue)).isEnabled());
        // The screen is ready once the server's record for this application has a homeAddress,
        // which the continue saves.
        continueTo(R.id.btn_continue, R.id.applicationDocumentsAcceptedFragment,
                () -> server.application(reference).getAsJsonObject("mainApplicant").has("homeAddress"));
        // The address line comes from the Eircode lookup, not from anything typed.
        assertEquals("Grand Canal Dock", server.application(reference).getAsJsonObject("mainApplicant")
                .getAsJsonObject("homeAddress").get("addressLine2").getAsString());

        // The documents and identity checks come between; next steps opens the additional details.
        nav().navigate(R.id.applicationAdditionalDetailsFragment);
        Screens.settle(50);
        enterAdditionalDetails();
        click(R.id.button_continue);
        assertEquals(R.id.applicationRegulatoryDetailsFragment, nav().getCurrentDestination().getId());
        enterRegulatoryDetails();
        click(R.id.button_continue);

        assertEquals(R.id.applicationSummaryFragment, nav().getCurrentDestination().getId());
        // The summary fills in after loading; the progress bar turning GONE marks the end of
        // loading.
        Screens.waitFor(() -> ((View) view(R.id.progress_bar)).getVisibility() == View.GONE, 10000);
        assertEquals("Ms", text(R.id.tv_title));
        assertEquals("Mary", text(R.id.tv_firstname));
        assertEquals("O'brien", text(R.id.tv_lastname));
        assertEquals("Female", text(R.id.tv_gender));
        assertEquals("12/04/1985", text(R.id.tv_dob));
        // The mobile number shows as the country code in brackets followed by the number: (353)
        // 871234567.
        assertEquals("(353) 871234567", text(R.id.tv_mobile));
        assertEquals("mary.obrien@example.com", text(R.id.tv_email));
        assertTrue(text(R.id.tv_address).contains("Grand Canal Dock"));
        assertEquals("Dublin Grafton Street", text(R.id.tv_branch_name));
        assertEquals("Ireland", text(R.id.tv_country_of_birth));
        assertEquals("Walsh", text(R.id.tv_mothers_maiden_name));
        assertEquals("Nurse", text(R.id.tv_occupation));
        assertEquals("Salary", text(R.id.tv_source_funds));
        assertEquals("No", text(R.id.tv_us_resident));
        assertEquals("Single", text(R.id.tv_marital_status));

        // an edit from the summary comes back to it with the change
        click(R.id.btn_edit_additional);
        // Editing opens a separate destination whose button reads save and continue, and
        // continuing from it returns to the summary.
        assertEquals(R.id.applicationAdditionalDetailsEditFragment, nav().getCurrentDestination().getId());
        assertEquals(activity.getString(R.string.account_application_button_save_and_continue), text(R.id.button_continue));
        pickIn(R.id.dd_marital_status, "Married");
        click(R.id.button_continue);
        assertEquals(R.id.applicationSummaryFragment, nav().getCurrentDestination().getId());
        assertEquals("Married", text(R.id.tv_marital_status));

        // Summary, then the marketing consent of the frame, then the terms.
        click(R.id.btn_continue);
        assertEquals(R.id.applicationProductsAndServicesFragment, nav().getCurrentDestination().getId());
        answer(R.id.v_how_to_receive, false);
        click(R.id.btn_prod_n_serv_continue);
        assertEquals(R.id.applicationTermsAndConditionsFragment, nav().getCurrentDestination().getId());
        Button submit = view(R.id.bt_terms_n_cond_submit);
        // Submit needs both checkboxes ticked.
        assertFalse(submit.isEnabled());
        ((CheckBox) view(R.id.cb_terms_n_cond_depositor_information_check)).setChecked(true);
        ((CheckBox) view(R.id.cb_terms_n_cond_agree_check)).setChecked(true);
        assertTrue(submit.isEnabled());
        submit.performClick();
        Screens.waitFor(() -> nav().getCurrentDestination().getId() == R.id.applicationSuccessFragment, 10000);
        Screens.settle(50);

        // The server assigns an IBAN on submit, and the success screen shows that same value.
        String iban = server.application(reference).getAsJsonObject("applicationDetails")
                .getAsJsonObject("applicationData").get("accountIBAN").getAsString();
        assertTrue(iban, iban.startsWith("IE"));
        assertEquals(iban, text(R.id.tv_iban));
        // The number in tv_open24_number is 10 characters long.
        assertEquals(10, text(R.id.tv_open24_number).length());

        // a resume after submit is refused: the application is already submitted
        controller.pause().stop().destroy();
        ApplicationDraft.Companion.setCurrent(null);
        start(R.id.applicationLoginMobileFragment);
        type(R.id.et_phone, "0871234567");
        click(R.id.btn_continue);
        enterPan("135246");
        // After the PAN is entered, the app shows an alert instead of sending a code; its title is
        // the already-submitted message.
        Screens.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(activity.getString(R.string.account_application_submitted_alert_title), org.robolectric.Shadows
                .shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void addressLookupFindsAKnownEircodeAndRefusesAnUnknownOne() {
        start(R.id.applicationAddressDetailsFragment);
        answer(R.id.v_living_in_ireland, true);
        click(R.id.et_eircode);

        // An Eircode the lookup does not know leaves the sheet open with its error, the address
        // block hidden and continue off.
        searchEircode("A65 F4E2");
        TextView error = sheet().getView().findViewById(R.id.tv_search_error);
        assertEquals("We could not find an address for this Eircode. Please check it and try again.", error.getText().toString());
        assertEquals(View.GONE, ((View) view(R.id.ll_address_container)).getVisibility());
        assertFalse(((Button) view(R.id.btn_continue)).isEnabled());

        // Lower case with no space still finds the same address, and the field keeps the text as
        // it was typed.
        searchEircode("d02x285");
        assertNull(sheet());
        assertEquals("d02x285", ((PtsbFieldEditView) view(R.id.et_eircode)).getEditText());
        assertEquals(View.VISIBLE, ((View) view(R.id.ll_address_container)).getVisibility());
        assertTrue(text(R.id.tv_address_selected).contains("Grand Canal Dock"));

        // a date moved in that is not a date keeps the form from going on
        type(R.id.et_date_moved, "31022015");
        // 31 February does not exist, so the date is refused even though its eight digits are well
        // formed.
        assertEquals(activity.getString(R.string.account_application_error_date_invalid),
                String.valueOf(((PtsbFieldEditView) view(R.id.et_date_moved)).getErrorText()));
        assertFalse(((Button) view(R.id.btn_continue)).isEnabled());
        // slip mended: a digit deleted from a good date left the form going on with the old date
        type(R.id.et_date_moved, "01062015");
        assertTrue(((Button) view(R.id.btn_continue)).isEnabled());
        ((PtsbFieldEditView) view(R.id.et_date_moved)).getEditTextView().setText("0106201");
        // setText alone, without the done action that type sends, is enough for the seven digits
        // to turn continue off.
        assertFalse(((Button) view(R.id.btn_continue)).isEnabled());
    }

    @Test
    public void aUsCitizenGivesAValidTin() {
        start(R.id.applicationRegulatoryDetailsFragment);
        enterRegulatoryDetails();
        assertTrue(((Button) view(R.id.button_continue)).isEnabled());

        // Answering yes shows the TIN field and makes it required.
        answer(R.id.v_us_resident, true);
        PtsbFieldEditView tin = view(R.id.et_us_taxpayer);
        assertEquals(View.VISIBLE, tin.getVisibility());
        // slip mended: the silent check of the form showed the TIN error before one was entered
        assertNull(tin.getErrorText());
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());

        // 123456789 is refused, while 123456780, which differs only in its last digit, is accepted
        // below.
        type(R.id.et_us_taxpayer, "123456789");
        assertEquals(activity.getString(R.string.application_regulatory_questions_tin_invalid_error), String.valueOf(tin.getErrorText()));
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());
        type(R.id.et_us_taxpayer, "123456780");
        assertNull(tin.getErrorText());
        assertTrue(((Button) view(R.id.button_continue)).isEnabled());
        // a TIN with an 8 followed by a 9 in it is no ascending run
        type(R.id.et_us_taxpayer, "512891234");
        assertNull(tin.getErrorText());
        assertTrue(((Button) view(R.id.button_continue)).isEnabled());
    }

    @Test
    public void aStudentIsToldOfTheStudentAccountAndGivesNoOccupation() {
        start(R.id.applicationAdditionalDetailsFragment);
        pickIn(R.id.dd_employment_status, "Student");

        // Choosing Student opens the student account dialog as a nav destination.
        assertEquals(R.id.applicationStudentDialog, nav().getCurrentDestination().getId());
        DialogFragment dialog = null;
        // The dialog lives in the nav host's child fragment manager, not in the activity's.
        for (Fragment shown : activity.getSupportFragmentManager().findFragmentById(R.id.container_body_nav)
                .getChildFragmentManager().getFragments()) {
            if (shown instanceof StudentAccountDialog) dialog = (DialogFragment) shown;
        }
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.confirm_button).performClick();
        Screens.settle(50);
        assertEquals(R.id.applicationAdditionalDetailsFragment, nav().getCurrentDestination().getId());
        assertEquals(View.GONE, ((View) view(R.id.dd_occupation)).getVisibility());
        assertEquals(View.GONE, ((View) view(R.id.dd_industry)).getVisibility());

        pickIn(R.id.dd_country_of_birth, "Ireland");
        pickIn(R.id.dd_nationality, "Poland");
        type(R.id.et_mothers_name, "nowak");
        pickIn(R.id.dd_marital_status, "Single");
        pickIn(R.id.dd_residential_status, "Living with parents");
        pickIn(R.id.dd_dependent_children, "0");
        answer(R.id.tv_related_party_answer, false);
        assertTrue(((Button) view(R.id.button_continue)).isEnabled());
        click(R.id.button_continue);
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        // Employment status is stored as the code X and occupation stays null; the nationality
        // Poland is stored as POL.
        assertEquals("X", draft.getEmploymentStatus());
        assertNull(draft.getOccupation());
        assertEquals("POL", draft.getNationalOf());
    }

    @Test
    public void anExistingCustomerReviewsTheDetailsTheBankHolds() {
        TestLogin.logIn("1234567890", "secret1", "4000123412341234");
        // Switches to the O24 user, as the account list does once a customer is checked.
        BaseDPRepository.switchAuthProvider(BaseDPRepository.AuthProvider.DP_AUTH_USER_O24);
        // as the account list does for a logged-in customer
        AccountApplicationViewModel model = new AccountApplicationViewModel(new SavedStateHandle(),
                new AccountApplicationRepository(RuntimeEnvironment.getApplication()));
        // Fetches the customer record and waits for SUCCESS before applying it to the draft.
        model.getCustomerDetails();
        Screens.waitFor(() -> model.getCustomerDetailsResult().getValue() != null
                && model.getCustomerDetailsResult().getValue().getStatus() == Resource.Status.SUCCESS, 10000);
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        // Locked, reviewed and given an occupation detail, the draft is in the state the account
        // list leaves for an existing customer.
        draft.setFieldsLocked(true);
        draft.setReviewed(true);
        draft.setOccupationDetail("1234567890");
        model.applyCustomerDetails(model.getCustomerDetailsResult().getValue().getData());

        start(R.id.applicationEcPersonalDetailsFragment);
        assertEquals("Ms", text(R.id.tv_ec_personal_title));
        assertEquals("Murphy", text(R.id.tv_ec_personal_lastname));
        assertEquals("12/04/1985", text(R.id.tv_ec_personal_dob));
        click(R.id.btn_continue);

        assertEquals(R.id.applicationEcAddressDetailsFragment, nav().getCurrentDestination().getId());
        // The address lines are joined with newlines.
        assertEquals("12 Main Street\nRanelagh\nDublin 6\nDublin\nD06 X2Y3", text(R.id.tv_ec_address));
        assertEquals("01/06/2010", text(R.id.tv_ec_address_since));
        // Continue stays off until the question about living in Ireland is answered.
        assertFalse(((Button) view(R.id.btn_continue)).isEnabled());
        answer(R.id.v_living_in_ireland, true);
        click(R.id.btn_continue);

        assertEquals(R.id.applicationEcContactDetailsFragment, nav().getCurrentDestination().getId());
        assertEquals("0871234567", text(R.id.tv_ec_contact_mobile_value));
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());
        // An address with no dot after the @ is refused with the email error.
        type(R.id.et_ec_contact_email, "mary.murphy@example");
        assertEquals(activity.getString(R.string.account_application_contact_details_error_email),
                String.valueOf(((PtsbFieldEditView) view(R.id.et_ec_contact_email)).getErrorText()));
        type(R.id.et_ec_contact_email, "mary.murphy@example.com");
        continueTo(R.id.button_continue, R.id.applicationContactPermissionFragment, () -> true);
        assertEquals("mary.murphy@example.com", draft.getEmailId());

        // no thanks: an existing customer's application is made at once, and next steps follow
        click(R.id.button_no_thanks);
        // For an existing customer, no thanks creates the application at once, and the server's
        // record holds the email entered.
        Screens.waitFor(() -> nav().getCurrentDestination().getId() == R.id.applicationNextStepsFragment, 10000);
        assertNotNull(draft.getApplicationReference());
        assertEquals("mary.murphy@example.com", server.application(draft.getApplicationReference())
                .getAsJsonObject("mainApplicant").get("emailId").getAsString());

        // living outside Ireland ends the application in the app
        nav().popBackStack(R.id.applicationEcAddressDetailsFragment, false);
        Screens.settle(50);
        answer(R.id.v_living_in_ireland, false);
        click(R.id.btn_continue);
        assertEquals(R.id.applicationNotIEResidentFragment, nav().getCurrentDestination().getId());
        assertTrue(text(R.id.tv_description).contains(activity.getString(R.string.account_application_book_appointment_phone_number)));
    }

    @Test
    public void branchesOfEveryDublinDistrictCanBeChosen() {
        start(R.id.applicationContactDetailsFragment);
        // Waits for the county list to load, so the event posted next arrives after the screen's
        // own load.
        Screens.waitFor(() -> ((PtsbFieldDropDownSelectorView) view(R.id.application_contact_branch_county_select))
                .getSelectorView().getState() == 0, 10000);
        // the branch list as the bank gives it when its counties name the districts
        EventBusHolder.getBus().post(new BranchInfoListEvent(1, new Gson().fromJson("{branchInfoList: ["
                + "{id: '102', name: 'Dublin Grafton Street', county: 'Dublin 2'},"
                + "{id: '114', name: 'Dublin Dundrum', county: 'Dublin 14'},"
                + "{id: '101', name: 'Cork Patrick Street', county: 'Cork'}]}", BranchInfoListResponse.class)));
        Screens.settle(50);

        // slip mended: the county offered was the first district ("Dublin 14"), whose prefix left
        // the other districts' branches out
        pickIn(R.id.application_contact_branch_county_select, "Dublin");
        pickIn(R.id.application_contact_branch_select, "Dublin Grafton Street");
        pickIn(R.id.application_contact_branch_select, "Dublin Dundrum");
        // The value key is the branch id from the posted list, so Dublin Dundrum gives 114.
        assertEquals("114", ((PtsbFieldDropDownSelectorView) view(R.id.application_contact_branch_select)).getValueKey());
    }

    @Test
    public void nothingIsSubmittedWhenTheAvailabilityCheckFails() {
        // Registers an applicant on the server first, so there is a reference to count calls
        // against.
        String reference = NewApplicant.register(server, "871230003").getApplicationReference();
        start(R.id.applicationTermsAndConditionsFragment);
        // The prelaunch route answers 503 from this point on: after the screen has opened and
        // before submit is tapped.
        server.takeDown("prelaunch", 503, "Service unavailable");
        ((CheckBox) view(R.id.cb_terms_n_cond_depositor_information_check)).setChecked(true);
        ((CheckBox) view(R.id.cb_terms_n_cond_agree_check)).setChecked(true);
        click(R.id.bt_terms_n_cond_submit);
        // The failure shows up as an error_dialog fragment.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null, 10000);

        // slip mended: a failed check went on to submit the application
        assertEquals(R.id.applicationTermsAndConditionsFragment, nav().getCurrentDestination().getId());
        // Neither the applicant route nor the submit route is called for this reference.
        assertEquals(0, server.callCount("application/" + reference + "/applicant"));
        assertEquals(0, server.callCount("application/" + reference + "/submit"));
    }
}
