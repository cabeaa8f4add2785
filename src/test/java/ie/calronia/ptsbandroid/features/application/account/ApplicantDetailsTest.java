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
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldDropDownSelectorView;
import ie.calronia.ptsbandroid.base.view.field.PtsbFieldEditView;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;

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
        ApplicationDraft.Companion.createNew();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ApplicationDraft.Companion.setCurrent(null);
        server.shutdown();
    }

    private void start(int destination) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", destination);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        activity = controller.get();
        Screens.settle(100);
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.container_body_nav);
    }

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
        Screens.waitFor(() -> selector.getState() == 0, 5000);
        selector.performClick();
        Screens.settle(50);
        DialogFragment picker = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                picker = (DialogFragment) fragment;
            }
        }
        assertNotNull("no picker shown", picker);
        ListView list = findList(picker.getDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                Screens.settle(50);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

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
        field.getEditTextView().onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(20);
    }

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
        assertEquals("MS", draft.getTitle());
        assertEquals("Mary", draft.getFirstName());
        assertEquals("O'Brien", draft.getLastName());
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

        enterPersonalDetails("01012020");
        PtsbFieldEditView dateOfBirth = view(R.id.application_personal_dob);
        assertEquals(activity.getString(R.string.account_application_personal_details_error_18_years_old),
                String.valueOf(dateOfBirth.getErrorText()));
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());

        // a title that does not go with the gender
        pick((PtsbFieldDropDownSelectorView) view(R.id.application_personal_title), "Mr");
        type(R.id.application_personal_dob, "12041985");
        PtsbFieldDropDownSelectorView gender = view(R.id.application_personal_gender);
        assertEquals(activity.getString(R.string.account_application_personal_details_error_gender),
                String.valueOf(gender.getErrorText()));
        assertFalse(((Button) view(R.id.button_continue)).isEnabled());
        assertNull(ApplicationDraft.Companion.getCurrent().getFirstName());
    }
}
