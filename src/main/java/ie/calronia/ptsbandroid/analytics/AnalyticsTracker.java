/*
 * Sends analytics reports to Firebase Analytics through one shared instance, in two styles. The
 * enum-based calls (logEvent, logScreenView) turn each constant's string resource id into text
 * through the Context stored by init. The string-based calls (trackScreen and the calls built on
 * it) build bundles with fixed keys. trackScreen stores a normalized screen name in the static
 * currentScreen, which trackScreenWithEvent, trackEvent, trackError and getApiRequestHeader read
 * afterwards. init must run before any reporting call, because appContext and firebaseAnalytics
 * stay null until then.
 */
package ie.calronia.ptsbandroid.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nearform.ptsb.R;

import java.util.Map;

/**
 * appContext keeps the Context passed to init in a static field, which this lint check would
 * otherwise flag; the field holds that Context until the next init call replaces it.
 */
@SuppressLint("StaticFieldLeak")
public final class AnalyticsTracker {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance; getInstance returns it too. All state lives in static fields, so it is shared
     * whichever reference a caller uses.
     */
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    /**
     * Log tag used only by the debug line in logScreenView.
     */
    private static final String TAG = "a";
    /**
     * Turns enum resource ids into text at report time; it is null until init, so logEvent and
     * logScreenView need init first.
     */
    private static Context appContext;
    /**
     * Set by init; every reporting method sends through it, so any report made before init throws
     * NullPointerException.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Private, so INSTANCE stays the single instance.
     */
    private AnalyticsTracker() {
        // Intentionally empty.
    }

    // Default-argument bridge: bit 2 of the mask drops the parameters.
    public static void logEvent$default(AnalyticsTracker tracker, AnalyticsEvent event, Map map, int mask, Object marker) {
        // Traced: mask 2 gives (2 & 2) = 2, so map is dropped and logEvent sends an empty bundle;
        // mask 0 or 1 gives 0, so map is passed on. The marker argument is ignored.
        tracker.logEvent(event, (mask & 2) != 0 ? null : map);
    }

    /**
     * Must run before any report. A second call replaces both static fields, so later reports use
     * the newer Context.
     */
    public void init(Context context) {
        appContext = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Resolves the event name and each parameter key from their string resources, then sends one
     * Firebase event; a null map sends the event with an empty bundle.
     */
    public void logEvent(AnalyticsEvent event, Map<ParamKey, String> parameters) {
        // A fresh bundle on each call, so parameters from one event never carry into the next.
        Bundle payload = new Bundle();
        if (parameters != null) {
            for (Map.Entry<ParamKey, String> paramEntry : parameters.entrySet()) {
                // Keys are the resolved resource text, not the enum names. Two keys that resolve
                // to the same text overwrite each other, and the later entry in the map's
                // iteration order wins; null values are stored as null strings.
                payload.putString(appContext.getString(paramEntry.getKey().getResId()), paramEntry.getValue());
            }
        }
        // Sent even when the map is null or empty.
        firebaseAnalytics.logEvent(appContext.getString(event.getResId()), payload);
    }

    /**
     * Unlike trackScreen, this leaves currentScreen unchanged, so later trackEvent and trackError
     * calls keep the screen last set by trackScreen.
     */
    public void logScreenView(Activity activity, ScreenName screenName, ScreenClass screenClass) {
        Log.d(TAG, "screenView: " + appContext.getString(screenName.getResId()));
        // Both strings are resolved through getString on each call, so the text follows the
        // current resources.
        firebaseAnalytics.setCurrentScreen(activity, appContext.getString(screenName.getResId()), appContext.getString(screenClass.getResId()));
    }

    /** The screen last reported through trackScreen, "" before the first one. */
    private static String currentScreen = "";

    /** The same single instance, for the callers that ask for it by method. */
    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** Reports a screen by its name and section; it becomes the current screen. */
    public void trackScreen(String name, String section, String contentType, String category, Map<String, String> extra) {
        // Stored before the bundle is built, so both this screen_view event and every later
        // interaction and error event carry it. A null name becomes "".
        currentScreen = getScreenName(name);
        Bundle payload = new Bundle();
        // Extra entries go in first, so the four fixed keys below overwrite any extra that has the
        // same key; for example, an extra "section" entry is replaced by the section argument.
        if (extra != null) {
            for (Map.Entry<String, String> extraEntry : extra.entrySet()) {
                payload.putString(extraEntry.getKey(), extraEntry.getValue());
            }
        }
        // The normalized form, not the raw name: trackScreen("My Accounts", ...) sends
        // "my:accounts".
        payload.putString("screen_name", currentScreen);
        payload.putString("section", section);
        payload.putString("content_type", contentType);
        payload.putString("category", category);
        firebaseAnalytics.logEvent("screen_view", payload);
    }

    /**
     * The same report with no extra parameters.
     */
    public void trackScreen(String name, String section, String contentType, String category) {
        trackScreen(name, section, contentType, category, null);
    }

    /**
     * Returns "" until trackScreen has run.
     */
    public String getCurrentScreen() {
        return currentScreen;
    }

    /** The analytics page name an API call carries (its X-Analytics header part): the current screen. */
    public String getApiRequestHeader() {
        // Returns currentScreen unchanged, so it matches the last name passed to trackScreen after
        // normalization.
        return currentScreen;
    }

    /** The reported form of a screen name: lower case, words joined by ':'. */
    public String getScreenName(String name) {
        // Trims, lower-cases, then turns each single space into ':'; for example, " Pay Someone "
        // becomes "pay:someone". A run of spaces gives a run of colons, so "a  b" becomes "a::b".
        // Null gives "" rather than throwing.
        return name == null ? "" : name.trim().toLowerCase().replace(' ', ':');
    }

    /** The reported name of a step of a page, for example "pay someone:review". */
    public static String screenName(String page, String step) {
        // Normalizes each part on its own and joins them with one ':'. Traced: screenName("Pay
        // Someone", "Review") returns "pay:someone:review", and a null page gives ":review". Needs
        // no init, since it touches no reporting state.
        return INSTANCE.getScreenName(page) + ":" + INSTANCE.getScreenName(step);
    }

    /** An event reported with a screen: its name and value (for example 0 started, 1 completed). */
    public static class ScreenEvent {
        /**
         * Private with no getters; trackScreenWithEvent reads the fields directly, which the
         * enclosing class is allowed to do.
         */
        private final String name;
        /**
         * Sent as an int under the key "value", not as a string.
         */
        private final int value;

        /**
         * No checks are made: a null name is stored and later sent as a null string.
         */
        public ScreenEvent(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    /** Reports a screen as trackScreen does, and the event that came with it. */
    public void trackScreenWithEvent(String name, String section, String contentType, String category, ScreenEvent event) {
        // Runs first so currentScreen is updated before the second bundle reads it. Two events go
        // out, screen_view then screen_event, and both carry the new screen name. event must be
        // non-null, because its fields are read below.
        trackScreen(name, section, contentType, category);
        // A separate bundle, so screen_event carries only screen_name, event and value, not the
        // section, content type, category or extras.
        Bundle payload = new Bundle();
        payload.putString("screen_name", currentScreen);
        payload.putString("event", event.name);
        // putInt keeps the number typed; for example, ScreenEvent("started", 0) sends event
        // "started" with value 0.
        payload.putInt("value", event.value);
        firebaseAnalytics.logEvent("screen_event", payload);
    }

    /** Reports a tap on a button at a placement of the current screen. */
    public void trackButton(String button, String placement) {
        // A null screen makes trackEvent fall back to currentScreen, and the action is always
        // "click".
        trackEvent(null, button, "click", placement);
    }

    /** Reports an event on an item of the current (or the given) screen. */
    public void trackEvent(String screen, String item, String action, String placement) {
        Bundle payload = new Bundle();
        // An explicit screen is sent exactly as given, without normalization; only null falls back
        // to currentScreen. An empty string is kept as an empty screen name.
        payload.putString("screen_name", screen != null ? screen : currentScreen);
        payload.putString("item", item);
        payload.putString("action", action);
        payload.putString("placement", placement);
        // Every interaction shares this one event name; the item, action and placement keys tell
        // interactions apart.
        firebaseAnalytics.logEvent("interaction", payload);
    }

    /** Reports an error shown to the user, with its detail. */
    public void trackError(String error, String detail) {
        Bundle payload = new Bundle();
        // There is no screen argument here, so error reports always use currentScreen, which is ""
        // before any trackScreen.
        payload.putString("screen_name", currentScreen);
        payload.putString("error", error);
        payload.putString("detail", detail);
        firebaseAnalytics.logEvent("error", payload);
    }

    /** The user the reports are about: the logged-in card number, or "" when logged out. */
    public String getUserId() {
        // Read from the API service's shared instance on each call, so the result follows login
        // state without any state kept here.
        String userNumber = ie.calronia.api.service.APIService.getInstance().getUserNumber();
        // Null is mapped to "", so callers never receive null.
        return userNumber == null ? "" : userNumber;
    }

    /** The reported form of a page name (see getScreenName). */
    public String getString(String name) {
        // Same result as getScreenName; for example, getString("Home") returns "home".
        return getScreenName(name);
    }

    /** Reports a button click with the label of the login state. */
    public void logButtonClick(String screen, String button, String label, String placement) {
        // The label is sent under the "action" key. The screen is sent as given, and null falls
        // back to currentScreen; everything goes out as an interaction event.
        trackEvent(screen, button, label, placement);
    }

    /**
     * Each constant holds a string resource id. logScreenView resolves it through appContext, so
     * the resource text, not the constant name, is what gets reported.
     */
    public enum ScreenClass {

        ACCOUNTS_OVERVIEW(R.string.screen_class_accounts_overview),
        CUSTOMER_INFO(R.string.customer_info),
        LOGIN(R.string.login),
        MANAGE_CARDS(R.string.screen_class_manage_cards),
        PAYMENTS_AND_TRANSFERS(R.string.screen_class_payments_and_transfers),
        PRODUCT_APPLICATION(R.string.product_application),
        SECURITY(R.string.screen_class_security),
        TRAVEL_NOTE(R.string.screen_class_travel_note);

        private final int resId;

        ScreenClass(int resId) {
            this.resId = resId;
        }

        /**
         * Returns the raw id; callers turn it into text with Context.getString.
         */
        public int getResId() {
            return resId;
        }

    }

    /**
     * Screen names for logScreenView, resolved the same way as ScreenClass. Renaming a constant
     * changes nothing that is reported, while editing its resource does.
     */
    public enum ScreenName {

        BILL_PAYMENT(R.string.screen_name_bill_payment),
        CREATE_PASSWORD(R.string.screen_name_create_password),
        CREDIT_CARD_APPLICATION(R.string.screen_name_credit_card_application),
        EMERGENCY_CASH(R.string.screen_name_emergency_cash),
        HOME_LOGGED_OUT(R.string.screen_name_home_logged_out),
        HOME_LOGGED_IN(R.string.screen_name_home_logged_in),
        INTERNATIONAL_PAYMENTS(R.string.screen_name_international_payments),
        LOAN_APPLICATION(R.string.screen_name_loan_application),
        LOGIN_STEP_1(R.string.screen_name_login_step_1),
        LOGIN_STEP_2(R.string.screen_name_login_step_2),
        LOST_STOLEN_CARD(R.string.screen_name_lost_stolen_card),
        MANAGE_BILLS(R.string.screen_name_manage_bills),
        MANAGE_CARDS(R.string.screen_name_manage_cards),
        MANAGE_PAYMENTS(R.string.screen_name_manage_payments),
        MANAGE_STANDING_ORDERS(R.string.screen_name_manage_standing_orders),
        MANAGE_DIRECT_DEBITS(R.string.screen_name_manage_direct_debits),
        MESSAGE_CENTRE(R.string.screen_name_message_centre),
        MOBILE_TOPUP(R.string.screen_name_mobile_topup),
        MY_ACCOUNTS(R.string.screen_name_my_accounts),
        NEW_PAN(R.string.screen_name_new_pan),
        PASSWORD_SET(R.string.screen_name_password_set),
        PRODUCTS_AND_SERVICES(R.string.screen_name_products_and_services),
        PRODUCT_OVERVIEW(R.string.screen_name_product_overview),
        RE_ENTER_PASSWORD(R.string.screen_name_re_enter_password),
        SCA(R.string.screen_name_sca),
        SETTINGS_AND_SECURITY(R.string.screen_name_settings_and_security),
        TRANSFER_BETWEEN_YOUR_ACCOUNTS(R.string.screen_name_transfer_between_your_accounts),
        TRANSFER_TO_ANOTHER_ACCOUNT(R.string.screen_name_transfer_to_another_account),
        TRAVEL_NOTE(R.string.screen_name_travel_note),
        UNBLOCK_CARD(R.string.screen_name_unblock_card),
        VIEW_CARD_PIN(R.string.screen_name_view_card_pin),
        /**
         * Reports the text of R.string.ca_create_account, whatever the constant's name suggests.
         */
        CA_NEW_EXISTING_CUSTOMER(R.string.ca_create_account),
        CA_BEGIN_RESUME_APPL(R.string.ca_step_begin_resume_appl),
        CA_ACCOUNT_SELECTION(R.string.ca_step_account_selection),
        CA_ACCOUNT_INFO(R.string.ca_step_account_info),
        CA_ACCOUNT_FEATURES(R.string.ca_step_account_features),
        CA_ACCOUNT_OPENED(R.string.ca_step_account_opened),
        CA_REQUIREMENTS(R.string.ca_step_requirements),
        CA_WAYPOINT(R.string.ca_step_waypoint),
        CA_PERSONAL_DETAILS(R.string.ca_step_contact_personal_details),
        CA_CONTACT_DETAILS(R.string.ca_step_contact_details),
        CA_CONTACT_PREF(R.string.ca_step_contact_pref),
        CA_CONTACT_METHOD(R.string.ca_step_contact_method),
        CA_CREATE_PAN(R.string.ca_step_create_pan),
        CA_CONFIRM_PAN(R.string.ca_step_confirm_pan),
        CA_TFA(R.string.ca_step_tfa),
        CA_WAYPOINT_1(R.string.ca_step_waypoint_1),
        CA_ADDRESS_DOC_CHOICE(R.string.ca_step_address_doc_choice),
        CA_ADDITIONAL_QUESTIONS(R.string.ca_step_additional_questions),
        CA_REGULATORY_QUESTIONS(R.string.ca_step_regulatory_questions),
        CA_SUMMARY(R.string.ca_step_summary),
        CA_MARKETING_CONSENT(R.string.ca_step_marketing_consent),
        CA_THIRD_PARTY_CONSENT(R.string.ca_step_third_party_consent),
        CA_TERMS_AND_CONDITIONS(R.string.ca_step_terms_and_conditions),
        CA_PHOTO_DOC_CHOICE(R.string.ca_step_photo_doc_choice),
        CA_DETAILS_CONFIRMATION(R.string.ca_step_details_confirmation),
        CA_DETAILS_EDIT(R.string.ca_step_details_edit),
        CA_BIOMETRIC_CONSENT(R.string.ca_screen_biometric_consent),
        CA_EXIT_APPLICATION(R.string.ca_screen_exit_application),
        CA_CAMERA_ACCESS_DENIED(R.string.ca_screen_camera_access_denied),
        CA_CAPTURE_ID(R.string.ca_screen_capture_id),
        CA_CAPTURE_SELFIE(R.string.ca_screen_capture_selfie),
        CA_CAPTURE_ADDRESS(R.string.ca_screen_capture_address),
        CA_NO_BIOMETRIC_CONSENT(R.string.ca_step_no_biometric_consent),
        CA_SELFIE_INSTRUCTIONS(R.string.ca_step_selfie_instructions),
        CA_ALLOW_NOTIFICATIONS(R.string.ca_screen_allow_notifications),
        CA_DEVICE_REGISTERED(R.string.ca_screen_device_registered),
        CA_WAYPOINT_2(R.string.ca_step_waypoint_2),
        CA_WAYPOINT_3(R.string.ca_step_waypoint_3),
        CA_UNABLE_TO_PROCEED(R.string.ca_alert_unable_to_proceed),
        CA_ADDRESS_DETAILS(R.string.ca_step_address_details),
        CA_NO_DOCUMENTS(R.string.ca_step_no_documents),
        CA_CANT_LOGIN_CALL_US(R.string.ca_screen_cant_login_call_us),
        CA_DOC_TO_BE_REVIEWED(R.string.ca_alert_doc_to_be_reviewed),
        CA_UNABLE_TO_PROGRESS_MAX_ATTEMPTS(R.string.ca_alert_unable_to_proceed_max_attempts),
        CA_UNABLE_TO_PROGRESS_DOCUMENT_ISSUE(R.string.ca_alert_unable_to_proceed_document_issue),
        CA_UNABLE_TO_PROGRESS_MAX_SELFIE_ATTEMPTS(R.string.ca_alert_unable_to_proceed_max_selfie_attempts),
        CA_UNABLE_TO_PROGRESS_TECH_ISSUE(R.string.ca_alert_unable_to_proceed_tech_issue),
        CA_APPLICATION_IN_PROGRESS(R.string.ca_screen_application_in_progress);

        private final int resId;

        ScreenName(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

    }

    /**
     * Event names for logEvent. The resolved resource text becomes the Firebase event name.
     */
    public enum AnalyticsEvent {

        BILL_PAYMENT(R.string.event_bill_payment),
        CA_APPLICATION(R.string.event_ca_application),
        HAMBURGER_INTERACTION(R.string.event_hamburger_interaction),
        LOGGEDIN_SCREEN_INTERACTION(R.string.event_loggedin_screen_interaction),
        LOGIN_SCREEN_INTERACTION(R.string.event_login_screen_interaction),
        MANAGE_CARDS_CAROUSEL_INTERACTION(R.string.event_manage_cards_carousel_interaction),
        MESSAGE_CENTRE(R.string.event_message_centre),
        REGULAR_PAYMENT(R.string.event_regular_payment),
        SECURITY_INTERACTION(R.string.event_security_interaction),
        TRANSFER_BALANCE(R.string.event_transfer_balance),
        VIEW_PIN_SHOW_PIN(R.string.event_view_pin_show_pin),
        VIEW_PIN_TIMEOUT(R.string.event_view_pin_timeout),
        VIEW_PIN_LOADED_TIMEOUT(R.string.event_view_pin_loaded_timeout),
        VIEW_PIN_ATTEMPTS_EXCEEDED(R.string.event_view_pin_attempts_exceeded),
        WELCOME_SCREEN_INTERACTION(R.string.event_welcome_screen_interaction);

        private final int resId;

        AnalyticsEvent(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

    }

    /**
     * Keys for logEvent's parameter map, each resolving to the bundle key text. Two constants
     * whose resources hold equal text would collide in one bundle.
     */
    public enum ParamKey {

        BILL_PAYMENT_PAYMENT(R.string.bill_payment_bill_payment),
        BILL_PAYMENT_FROM(R.string.bill_payment_from),
        BILL_PAYMENT_TO(R.string.bill_payment_to),
        BILL_PAYMENT_ID(R.string.bill_payment_id),
        BILL_PAYMENT_AMOUNT(R.string.bill_payment_amount),
        BILL_PAYMENT_PAYMENT_METHOD(R.string.bill_payment_payment_method),
        CA_STEP(R.string.ca_step),
        CA_EXISTING_CUSTOMER(R.string.ca_existing_customer),
        CA_AML_COMPLIANT(R.string.ca_aml_compliant),
        CA_TITLE_FIELD(R.string.ca_title_field),
        CA_FIRST_NAME_FIELD(R.string.ca_first_name_field),
        CA_SURNAME_FIELD(R.string.ca_surname_field),
        CA_GENDER_FIELD(R.string.ca_gender_field),
        CA_DOB_FIELD(R.string.ca_dob_field),
        CA_FIRST_NAME_MAX(R.string.ca_first_name_max),
        CA_SURNAME_MAX(R.string.ca_surname_max),
        CA_DOB_INVALID(R.string.ca_dob_invalid),
        CA_GENDER_OR_TITLE_INVALID(R.string.ca_gender_or_title_invalid),
        CA_SELECT(R.string.ca_select),
        CA_MOBILE_FIELD(R.string.ca_mobile_field),
        CA_EMAIL_FIELD(R.string.ca_email_field),
        CA_MOBILE_INVALID(R.string.ca_mobile_invalid),
        CA_EMAIL_INVALID(R.string.ca_email_invalid),
        CA_CONTACT_PREF_TOGGLE(R.string.ca_contact_pref_toggle),
        CA_INVALID_PAN(R.string.ca_invalid_pan),
        CA_MISMATCH_PAN(R.string.ca_mismatch_pan),
        CA_OTP(R.string.ca_otp),
        CA_OTP_INVALID(R.string.ca_otp_invalid),
        CA_OTP_RESEND(R.string.ca_otp_resend),
        CA_OTP_MAX_RESEND(R.string.ca_otp_max_resend),
        CA_OTP_EXPIRED(R.string.ca_otp_expired),
        CA_IBAN_COPY(R.string.ca_iban_copy),
        CA_O24_COPY(R.string.ca_o24_copy),
        CA_BIRTH_COUNTRY(R.string.ca_birth_country),
        CA_NATIONALITY(R.string.ca_nationality),
        CA_MOTHERS_MAIDEN_NAME(R.string.ca_mothers_maiden_name),
        CA_MARITAL_STATUS(R.string.ca_marital_status),
        CA_RESIDENTIAL_STATUS(R.string.ca_residential_status),
        CA_EMPLOYMENT_STATUS(R.string.ca_employment_status),
        CA_SOURCE_OF_FUNDS(R.string.ca_source_of_funds),
        CA_REASON_FOR_ACCOUNT(R.string.ca_reason_for_account),
        CA_US_CITIZEN_TOGGLE(R.string.ca_us_citizen_toggle),
        CA_US_TIN(R.string.ca_us_tin),
        CA_FOREIGN_TAX_RESIDENT_TOGGLE(R.string.ca_foreign_tax_resident_toggle),
        CA_FOREIGN_TIN(R.string.ca_foreign_tin),
        CA_FOREIGN_TAX_COUNTRY(R.string.ca_foreign_tax_country),
        CA_MARKETING_CONSENT_TOGGLE(R.string.ca_marketing_consent_toggle),
        CA_MARKETING_CONTACT_TOGGLE(R.string.ca_marketing_contact_toggle),
        CA_THIRD_PARTY_CONSENT_TOGGLE(R.string.ca_third_party_consent_toggle),
        CA_ACCEPT_TERMS(R.string.ca_accept_terms),
        CA_BIOMETRIC_CONSENT(R.string.ca_biometric_consent),
        CA_RESIDENT_OF_IRELAND_FIELD(R.string.ca_resident_of_ireland_field),
        CA_ADDRESS_FIELD(R.string.ca_address_field),
        CA_ADDRESS_SINCE_FIELD(R.string.ca_address_since_field),
        MESSAGE_CENTRE_MESSAGE_UNREAD(R.string.message_centre_message_unread),
        MANAGE_CARDS_CARD(R.string.manage_cards_card),
        HAMBURGER_SUBMENU_ITEM(R.string.hamburger_submenu_item),
        SELECT(R.string.select),
        TOGGLE(R.string.toggle),
        TRANSFER_BALANCE_BALANCE(R.string.transfer_balance_balance),
        TRANSFER_BALANCE_FROM(R.string.transfer_balance_from),
        TRANSFER_BALANCE_TO(R.string.transfer_balance_to),
        TRANSFER_BALANCE_ID(R.string.transfer_balance_id),
        TRANSFER_BALANCE_AMOUNT(R.string.transfer_balance_amount),
        CA_ALERT(R.string.ca_alert);

        private final int resId;

        ParamKey(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

    }

    /**
     * Click targets, each wrapping a string resource id in the same way as the other enums. Their
     * text comes only from Context.getString on the id.
     */
    public enum ClickTarget {

        ACCOUNTS_OVERVIEW(R.string.click_target_accounts_overview),
        BACK(R.string.back),
        CALL_TO_CHANGE(R.string.call_to_change),
        CANCEL(R.string.cancel),
        CA_STEP_NEW_EXISTING_CUSTOMER(R.string.ca_new_existing_customer_step),
        CA_STEP_BEGIN_RESUME_APPL(R.string.ca_begin_resume_appl_step),
        CA_STEP_ACCOUNT_SELECTION(R.string.ca_account_selection_step),
        CA_STEP_ACCOUNT_INFO(R.string.ca_account_info_step),
        CA_STEP_ACCOUNT_FEATURES(R.string.ca_account_features_step),
        CA_STEP_ACCOUNT_OPENED(R.string.ca_account_opened_step),
        CA_STEP_REQUIREMENTS(R.string.ca_requirements_step),
        CA_STEP_WAYPOINT(R.string.ca_waypoint_step),
        CA_STEP_PERSONAL_DETAILS(R.string.ca_personal_details_step),
        CA_STEP_CONTACT_DETAILS(R.string.ca_contact_details_step),
        CA_STEP_CONTACT_PREF(R.string.ca_contact_pref_step),
        CA_STEP_CONTACT_METHOD(R.string.ca_contact_method_step),
        CA_STEP_CREATE_PAN(R.string.ca_create_pan_step),
        CA_STEP_CONFIRM_PAN(R.string.ca_confirm_pan_step),
        CA_STEP_TFA(R.string.ca_tfa_step),
        CA_STEP_WAYPOINT_1(R.string.ca_waypoint_1_step),
        CA_STEP_ADDITIONAL_QUESTIONS(R.string.ca_additional_questions_step),
        CA_STEP_REGULATORY_QUESTIONS(R.string.ca_regulatory_questions_step),
        CA_STEP_SUMMARY(R.string.ca_summary_step),
        CA_STEP_MARKETING_CONSENT(R.string.ca_marketing_consent_step),
        CA_STEP_THIRD_PARTY_CONSENT(R.string.ca_third_party_consent_step),
        CA_STEP_TERMS_AND_CONDITIONS(R.string.ca_terms_and_conditions_step),
        CA_STEP_CAMERA_ACCESS_DENIED(R.string.ca_camera_access_denied_step),
        CA_STEP_CAPTURE_ID(R.string.ca_capture_id_step),
        CA_STEP_CAPTURE_SELFIE(R.string.ca_capture_selfie_step),
        CA_STEP_CAPTURE_ADDRESS(R.string.ca_capture_address_step),
        CA_STEP_NO_BIOMETRIC_CONSENT(R.string.ca_no_biometric_consent_step),
        CA_STEP_SELFIE_INSTRUCTIONS(R.string.ca_selfie_instructions_step),
        CA_STEP_ALLOW_NOTIFICATIONS(R.string.ca_allow_notifications_step),
        CA_STEP_DEVICE_REGISTERED(R.string.ca_device_registered_step),
        CA_STEP_ADDRESS_DOC_CHOICE(R.string.ca_address_doc_choice_step),
        CA_STEP_UNABLE_TO_PROCEED(R.string.ca_unable_to_proceed_step),
        CA_STEP_ADDRESS_DETAILS(R.string.ca_address_details_step),
        CA_STEP_DETAILS(R.string.ca_details_step),
        CA_STEP_OPEN_CAMERA(R.string.ca_open_camera_step),
        CA_STEP_EDIT_DETAILS(R.string.ca_edit_details_step),
        CA_STEP_SAVE_CHANGES(R.string.ca_save_changes_step),
        CA_STEP_BIOMETRIC_CONSENT(R.string.ca_biometric_consent_step),
        CA_STEP_BIOMETRICS_HOW_DATA_USED(R.string.ca_biometrics_how_data_used),
        CA_STEP_DELETE_APPLICATION(R.string.ca_delete_application_step),
        CA_STEP_WAYPOINT_2(R.string.ca_waypoint_2_step),
        CA_STEP_WAYPOINT_3(R.string.ca_waypoint_3_step),
        CA_STEP_NO_DOCUMENTS(R.string.ca_no_documents_step),
        CA_STEP_CANT_LOGIN_CALL_US(R.string.ca_cant_login_call_us_step),
        CA_STEP_DOC_TO_BE_REVIEWED(R.string.ca_doc_to_be_reviewed_step),
        CA_STEP_UNABLE_TO_PROGRESS_MAX_ATTEMPTS(R.string.ca_unable_to_proceed_max_attempts_step),
        CA_STEP_UNABLE_TO_PROGRESS_DOCUMENT_ISSUE(R.string.ca_unable_to_proceed_document_issue_step),
        CA_STEP_UNABLE_TO_PROGRESS_MAX_SELFIE_ATTEMPTS(R.string.ca_unable_to_proceed_max_selfie_attempts_step),
        CA_STEP_UNABLE_TO_PROGRESS_TECH_ISSUE(R.string.ca_unable_to_proceed_tech_issue_step),
        CA_STEP_APPLICATION_IN_PROGRESS(R.string.ca_application_in_progress_step),
        CA_SELECT_NEW_TO_PTSB(R.string.ca_select_new_to_bank),
        CA_SELECT_HAVE_O24_NUMBER(R.string.ca_select_have_o24_number),
        CA_SELECT_O24_NUMBER_UNKNOWN(R.string.ca_select_O24_number_unknown),
        CA_SELECT_BEGIN_APPL(R.string.ca_select_begin_appl),
        CA_SELECT_RESUME_APPL(R.string.ca_select_resume_appl),
        CA_SELECT_APPLY_NOW(R.string.ca_select_apply_now),
        CA_SELECT_START_APPL(R.string.ca_select_start_appl),
        CA_SELECT_NO_DOCUMENTS(R.string.ca_select_no_documents),
        CA_SELECT_CONTINUE(R.string.ca_select_continue),
        CA_SELECT_BACK(R.string.ca_select_back),
        CA_SELECT_YES(R.string.ca_select_yes),
        CA_SELECT_NO(R.string.ca_select_no),
        CA_SELECT_NO_THANKS(R.string.ca_select_no_thanks),
        CA_SELECT_CHANGE_PAN(R.string.ca_select_change_pan),
        CA_SELECT_RESEND_TFA(R.string.ca_select_resend_tfa),
        CA_SELECT_CLICK_TO_CALL(R.string.ca_select_click_to_call),
        CA_SELECT_VERIFY_IDENTITY(R.string.ca_select_verify_identity),
        CA_SELECT_VIEW_ACCOUNT(R.string.ca_select_view_account),
        CA_SELECT_SUBMIT(R.string.ca_select_submit),
        CA_SELECT_IDENTITY_DOC(R.string.ca_select_identity_doc),
        CA_SELECT_EXIT(R.string.ca_select_exit),
        CA_SELECT_EXIT_APPLICATION(R.string.ca_select_exit_application),
        CA_SELECT_OPEN_SETTINGS(R.string.ca_select_open_settings),
        CA_SELECT_ONLINE_BOOKER(R.string.ca_select_online_booker),
        CA_SELECT_ADD_DOC(R.string.ca_select_add_doc),
        CA_SELECT_NO_DOCS(R.string.ca_select_no_docs),
        /**
         * Shares R.string.cancel with CANCEL, so both return the same id and therefore the same
         * text.
         */
        CA_SELECT_CANCEL(R.string.cancel),
        CA_SELECT_VERIFY_ADDRESS(R.string.ca_select_verify_address),
        CA_SELECT_EXPLORE_ACCOUNT(R.string.ca_select_explore_account),
        CA_SELECT_BASIC_PAYMENT_ACCOUNT(R.string.ca_select_basic_payment_account),
        CA_SELECT_STUDENT_ACCOUNT(R.string.ca_select_student_account),
        CA_SELECT_TEEN_ACCOUNT(R.string.ca_select_teen_account),
        CA_SELECT_UNKNOWN_ACCOUNT(R.string.ca_select_unknown_account),
        CA_SELECT_BOOK_APPOINTMENT(R.string.ca_select_book_appointment),
        CA_SELECT_CALL_US(R.string.ca_select_call_us),
        CA_SELECT_HELP(R.string.ca_select_help),
        CA_SELECT_DPN(R.string.ca_select_dpn),
        CA_ALERT_EXIT_APPLICATION(R.string.ca_alert_exit_application),
        CA_ALERT_EXISTING_APPLICATION(R.string.ca_alert_existing_application),
        CA_ALERT_SMS_CODE_LIMIT_REACHED(R.string.ca_alert_sms_code_limit_reached),
        CA_ALERT_SMS_RESEND_LIMIT_REACHED(R.string.ca_alert_sms_resend_limit_reached),
        CA_ALERT_DEVICE_MEMORY_LOW(R.string.ca_alert_device_memory_low),
        CA_ALERT_PROCESS_ERROR(R.string.ca_alert_process_error),
        CONTINUE(R.string.continue_english),
        DONE(R.string.done),
        DONE_UP(R.string.done_up),
        EMERGENCY_CASH(R.string.emergency_cash),
        ESTATEMENTS(R.string.estatements),
        FORGOT_PAN(R.string.forgot_pan),
        HELP(R.string.help),
        HELP_AND_INFORMATION(R.string.help_and_information),
        HOME(R.string.home),
        LOG_IN(R.string.log_in),
        /**
         * Uses a different resource from LOG_IN above, so the two constants can report different
         * text.
         */
        LOGIN(R.string.login_english),
        LOGOUT(R.string.logout),
        MANAGE_CARDS_AND_PINS(R.string.manage_cards_and_pins),
        MESSAGE_CENTRE(R.string.message_centre),
        MOBILE_TOP_UP(R.string.mobile_top_up),
        MY_APPLICATIONS(R.string.my_applications),
        PRODUCTS_AND_SERVICES(R.string.products_and_services),
        PAYMENTS_AND_TRANSFERS(R.string.payments_and_transfers),
        RESET_CREATE_PASSWORD(R.string.reset_create_password),
        SETTINGS_AND_SECURITY(R.string.settings_and_security),
        TOOLS_AND_CALCULATORS(R.string.tools_and_calculators),
        TRAVEL_NOTE(R.string.travel_note);

        private final int resId;

        ClickTarget(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }

    }

}
