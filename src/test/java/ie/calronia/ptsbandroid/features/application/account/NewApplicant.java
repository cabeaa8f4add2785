package ie.calronia.ptsbandroid.features.application.account;

import androidx.lifecycle.SavedStateHandle;

import org.robolectric.RuntimeEnvironment;

import bank.server.BankServer;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationViewModel;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository;

/** A new applicant's details and PAN, sent through the SMS code step as the app sends them; the bank makes the application. */
final class NewApplicant {

    private NewApplicant() {
    }

    /** A new draft with the details a new applicant with this mobile number (+353) entered. */
    static ApplicationDraft details(String mobileNumber) {
        ApplicationDraft.Companion.createNew();
        ApplicationDraft draft = ApplicationDraft.Companion.getCurrent();
        draft.setTitle("MS");
        draft.setFirstName("Aoife");
        draft.setMiddleName("");
        draft.setLastName("Byrne");
        draft.setGender("F");
        draft.setDateOfBirth("02/02/1990");
        draft.setCountryCode("353");
        draft.setPhoneNumber(mobileNumber);
        draft.setEmailId("aoife@mail.example");
        return draft;
    }

    /** A new draft for the applicant with this mobile number (+353), registered with the code texted to it. */
    static ApplicationDraft register(BankServer server, String mobileNumber) {
        ApplicationDraft draft = details(mobileNumber);
        draft.setSecondaryReference("135246");
        AccountApplicationViewModel model = new AccountApplicationViewModel(new SavedStateHandle(),
                new AccountApplicationRepository(RuntimeEnvironment.getApplication()));
        model.requestOtp();
        Screens.waitFor(() -> server.resumeRoutes().textsSent("353" + mobileNumber) > 0, 10_000);
        model.validateOtp(server.resumeRoutes().lastCode("353" + mobileNumber));
        Screens.waitFor(() -> model.getOtpValidateResult().getValue() != null
                && model.getOtpValidateResult().getValue().getStatus() == Resource.Status.SUCCESS, 10_000);
        return draft;
    }
}
