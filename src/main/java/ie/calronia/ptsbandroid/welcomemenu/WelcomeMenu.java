/*
 * Maps each welcome-menu label text to an action that logs an analytics event and builds the
 * Intent for the screen that label opens. A static table is filled once, when the class is first
 * loaded, keyed by strings read from the application's resources. Callers pass a label to resolve,
 * which runs the matching action and returns a MenuResult holding the Intent and a flag, read
 * through shouldFinish, for whether the calling screen should close. Login state is read each time
 * an action runs, not when the table is built. So the analytics event, and for the current-account
 * entry the target screen, follow the state at the moment of the click.
 */
package ie.calronia.ptsbandroid.welcomemenu;

import android.content.Intent;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.activities.ManageCardsAndPinsActivity;
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.ChangePasswordActivity;
import ie.calronia.ptsbandroid.features.quicklogin.ui.SettingsAndSecurityActivity;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.ui.activities.AccountListActivity;
import ie.calronia.ptsbandroid.ui.activities.AppTipsActivity;
import ie.calronia.ptsbandroid.ui.activities.BranchLocatorMapActivity;
import ie.calronia.ptsbandroid.ui.activities.CreditProductOverviewActivity;
import ie.calronia.ptsbandroid.ui.activities.DirectDebitListActivity;
import ie.calronia.ptsbandroid.ui.activities.EStatementsViewAccountsActivity;
import ie.calronia.ptsbandroid.ui.activities.EmergencyCashMenuActivity;
import ie.calronia.ptsbandroid.ui.activities.FxCalculatorActivity;
import ie.calronia.ptsbandroid.ui.activities.HelpAndInformationActivity;
import ie.calronia.ptsbandroid.ui.activities.InternalTransferActivity;
import ie.calronia.ptsbandroid.ui.activities.InternationalPaymentActivity;
import ie.calronia.ptsbandroid.ui.activities.LoanApplicationActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.activities.ManageBillListActivity;
import ie.calronia.ptsbandroid.ui.activities.ManagePayeeListActivity;
import ie.calronia.ptsbandroid.ui.activities.ManagePaymentsMenuActivity;
import ie.calronia.ptsbandroid.ui.activities.MobileTopupActivity;
import ie.calronia.ptsbandroid.ui.activities.PayBillActivity;
import ie.calronia.ptsbandroid.ui.activities.PaySomeoneBankAccountActivity;
import ie.calronia.ptsbandroid.ui.activities.ProductsAndServicesActivity;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupStandingOrderActivity;
import ie.calronia.ptsbandroid.ui.activities.SetupThirdPartyPayeeActivity;
import ie.calronia.ptsbandroid.ui.activities.StandingOrderListActivity;
import ie.calronia.ptsbandroid.ui.activities.SwrveInboxActivity;
import ie.calronia.ptsbandroid.ui.activities.TravelNoteActivity;
import ie.calronia.ptsbandroid.ui.activities.WebViewActivity;

import ie.calronia.api.service.APIService;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use resolve directly and never need an instance of this
 * class.
 */
public class WelcomeMenu {

    /**
     * Pairs the Intent to start with a finish flag the caller reads through shouldFinish. The flag
     * defaults to false and is set true only by the contact entry.
     */
    public static class MenuResult {

        /**
         * Shared result whose Intent is null, returned only by the shortcuts-manage entry. A
         * caller must check getIntent for null before starting anything. It must also tell this
         * apart from the plain null that resolve returns for a label that is not registered.
         */
        public static final MenuResult EMPTY = new MenuResult(null);

        /**
         * Target screen for the click. It is null only in EMPTY; every other result built here
         * carries a non-null Intent.
         */
        private Intent intent;
        /**
         * Starts as false so that the one-argument constructor leaves the caller's screen in place
         * after the new one starts.
         */
        private boolean finish = false;

        /**
         * Package-private, so results can only be built inside this package, here by the
         * registered actions.
         */
        MenuResult(Intent intent) {
            this.intent = intent;
        }

        /**
         * Used only where the caller should also close its own screen, which here is the contact
         * entry.
         */
        MenuResult(Intent intent, boolean finish) {
            this.intent = intent;
            this.finish = finish;
        }

        /**
         * May return null, which happens only for EMPTY.
         */
        public Intent getIntent() {
            return intent;
        }

        /**
         * True only for the result of the contact entry; false for every other result, EMPTY
         * included.
         */
        public boolean shouldFinish() {
            return finish;
        }
    }

    /**
     * The work for one menu entry. Each call repeats the analytics logging and, apart from the
     * shortcuts entry's shared EMPTY, builds a new Intent, so nothing is cached between clicks.
     */
    public interface MenuAction {
        MenuResult createResult();
    }

    /**
     * Keys are label texts resolved from string resources, not resource ids. A put with an
     * existing key replaces the earlier action, so if two resources held the same text, only the
     * later-registered entry would be reachable.
     */
    private static androidx.collection.ArrayMap<String, MenuAction> actions = new androidx.collection.ArrayMap<>();

    static {
        // Runs on first use of the class and calls PtsbApplication.getInstance() for every key, so
        // the application instance must exist by then. The key texts are fixed in whatever locale
        // is active at that moment. A label later shown in another language will not match, and
        // resolve will return null for it.
        registerActions();
    }

    /**
     * Each put only binds a resource string's text to a lambda; none of the lambda bodies run
     * here. Login checks, resource lookups inside the bodies and analytics calls all happen later,
     * each time resolve invokes an entry.
     */
    private static void registerActions() {
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_accounts), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_accounts_overview));
            // The event type is chosen from the login state at click time, while the SELECT
            // parameter carries a resource value naming the entry. Every entry that logs this way
            // repeats the same pattern with its own parameter value.
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            // The Intent is built with the application context. The Intent(Context, Class)
            // constructor uses the context only to name the target component, so the caller can
            // start it from its own activity.
            return new MenuResult(new Intent(PtsbApplication.getInstance(), AccountListActivity.class));
        });
        // This entry logs no analytics; it only returns the Intent for the cards-and-PINs screen.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_manage_cards), () -> new MenuResult(new Intent(PtsbApplication.getInstance(), ManageCardsAndPinsActivity.class)));
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_transfer_between), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_transfer_between_accounts));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), InternalTransferActivity.class));
        });
        // Same logging pattern as the entries above; only the SELECT value and the target screen
        // differ.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_pay_someone), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_transfer_to_another_account));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), PaySomeoneBankAccountActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_travel_note), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_travel_note));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), TravelNoteActivity.class));
        });
        // The overdraft entry near the end opens this same CreditProductOverviewActivity with no
        // extra to tell the two apart; only their analytics calls differ.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_credit_card), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_credit_card_application));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), CreditProductOverviewActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_application_account_current), () -> {
            // Instead of the SELECT event, this entry logs a button click. It passes the resource
            // named for the pay-someone button, the logged-in or logged-out label from
            // analyticsLabel, and the bottom-centre placement.
            AnalyticsTracker.getInstance().logButtonClick(null, PtsbApplication.getInstance().getString(R.string.analytics_button_welcome_paysomeone),
                    analyticsLabel(), PtsbApplication.getInstance().getString(R.string.analytics_placement_bottom_centre));

            // Every branch below assigns intent before it is used, so the returned result never
            // carries a null Intent. For example, a stored card number with no login session takes
            // the MainActivity branch.
            Intent intent;
            // If the user has a card number then start the application activity at the account list.
            // If the user doesn't have a card number then start at the welcome customer section.
            if (PtsbBaseActivity.getUserCardNumber(PtsbApplication.getInstance().getApplicationContext()) != null) {
                // If the user is already logged in, then start the application activity at the account list
                if (APIService.isLoggedIn()) {
                    // The extra key is a plain string that holds a navigation destination id. It
                    // must match the key ApplicationActivity reads, and the same key is used in
                    // the no-card branch below.
                    intent = new Intent(PtsbApplication.getInstance(), ApplicationActivity.class);
                    intent.putExtra("ApplicationActivityStartDestination", R.id.applicationAccountListFragment);
                }
                // If the user isn't logged in then start the main activity with a login redirect to the
                // application activity after login.
                else {
                    intent = new Intent(PtsbApplication.getInstance(), MainActivity.class);
                    // With CLEAR_TOP, if a MainActivity is already in the task, the activities
                    // above it are removed and that instance gets this Intent. This stops a second
                    // copy of the screen from stacking on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The target is passed as a class-name string together with a true
                    // login_redirect flag. These two key strings are the contract with whichever
                    // screen reads them, so renaming either side breaks the hand-off.
                    intent.putExtra("calling_activity_name", ApplicationActivity.class.getName());
                    intent.putExtra("login_redirect", true);
                }
            }
            else {
                // With no stored card number, login state is not checked at all, and the
                // application screen opens straight at the welcome-customer destination.
                intent = new Intent(PtsbApplication.getInstance(), ApplicationActivity.class);
                intent.putExtra("ApplicationActivityStartDestination", R.id.applicationWelcomeCustomerFragment);
            }

            // The finish flag stays false on all three branches.
            return new MenuResult(intent);
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_topup), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_mobile_top_up));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), MobileTopupActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_bill), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_bill_payment));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), PayBillActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_branch), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_branch_locator));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), BranchLocatorMapActivity.class));
        });
        // Plain pattern again: log the SELECT value, then return a fresh Intent for the
        // emergency-cash menu.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_emergency_cash), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_emergency_cash));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), EmergencyCashMenuActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_international_payments), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_intl_payments));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), InternationalPaymentActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_alerts), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_message_centre));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), SwrveInboxActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_converter), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_currency_converter));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), FxCalculatorActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_manage_payments), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_payments));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), ManagePaymentsMenuActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_products), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_products_and_services));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), ProductsAndServicesActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_contact), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_contact_us));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            // Contact opens a web page inside WebViewActivity rather than a native screen. The
            // title comes from a help-menu string resource, while the page address is fixed in
            // code.
            Intent intent = new Intent(PtsbApplication.getInstance(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_TITLE, PtsbApplication.getInstance().getString(R.string.help_information_menu_item_contact_us));
            intent.putExtra(WebViewActivity.EXTRA_URL, "https://www.bank.example/app-content/contact-us-app/");

            // This is the only entry that passes true, so the caller's screen is asked to finish
            // once the web view starts.
            return new MenuResult(intent, true);
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_manage_payees), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_payees));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), ManagePayeeListActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_manage_bill_payments), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_bill_payments));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), ManageBillListActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_manage_standing_orders), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_standing_orders));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), StandingOrderListActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_manage_direct_debits), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_direct_debits));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), DirectDebitListActivity.class));
        });
        // This entry records the same manage-payees SELECT value as the manage payees entry, so
        // its analytics event matches that one even though it opens the add-payee setup screen.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_add_payee), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_payees));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), SetupThirdPartyPayeeActivity.class));
        });
        // Like the cards entry, this one logs nothing and only returns the statements Intent.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_estatements), () -> new MenuResult(new Intent(PtsbApplication.getInstance(), EStatementsViewAccountsActivity.class)));
        // This entry records the manage-standing-orders SELECT value, the same as the
        // standing-order list entry, but opens the setup screen.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_setup_standing_order), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_manage_standing_orders));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), SetupStandingOrderActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_help_information), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_help_and_info));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), HelpAndInformationActivity.class));
        });
        // The shortcuts-manage button is registered so that resolve returns a non-null result for
        // it. The result is the shared EMPTY with no Intent, so the caller handles this button
        // itself.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_shortcuts_manage_button), () -> MenuResult.EMPTY);
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_loans), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_loan_application));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), LoanApplicationActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_app_tips), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_app_tips));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), AppTipsActivity.class));
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_password_reset), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_password_reset));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            // Built into a local first and then wrapped, which gives the same result as the
            // one-line form the other entries use.
            Intent intent = new Intent(PtsbApplication.getInstance(), ChangePasswordActivity.class);
            return new MenuResult(intent);
        });
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_settings_and_security), () -> {
            Map<ParamKey, String> paramValPair = new HashMap<>();
            paramValPair.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_settings_and_security));
            AnalyticsTracker.INSTANCE.logEvent(APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION, paramValPair);

            return new MenuResult(new Intent(PtsbApplication.getInstance(), SettingsAndSecurityActivity.class));
        });
        // The analytics call here is the only thing that tells this entry apart from the credit
        // card entry, since both return an Intent for the same activity.
        actions.put(PtsbApplication.getInstance().getString(R.string.welcome_menu_overdraft), () -> {
            // This logs a button click with the overdraft button name, the logged-in or logged-out
            // label, and the bottom-centre placement, in the same shape as the current-account
            // entry.
            AnalyticsTracker.getInstance().logButtonClick(null, PtsbApplication.getInstance().getString(R.string.analytics_button_welcome_overdraft),
                    analyticsLabel(), PtsbApplication.getInstance().getString(R.string.analytics_placement_bottom_centre));

            return new MenuResult(new Intent(PtsbApplication.getInstance(), CreditProductOverviewActivity.class));
        });
    }

    /**
     * Looks up the action by exact label text and runs it, so every call repeats that entry's
     * analytics logging. For example, passing the text of welcome_menu_contact logs the contact-us
     * SELECT event and returns a web-view Intent with shouldFinish true. An unregistered text
     * returns null without logging anything.
     */
    public static WelcomeMenu.MenuResult resolve(String id) {
        // The lookup is an exact, case-sensitive string match against the texts captured at class
        // load.
        MenuAction action = actions.get(id);
        // A null here means no entry is registered for the label. The caller must handle it
        // separately from EMPTY, which is a registered entry with no screen to open.
        if (action == null) {
            return null;
        }
        else {
            // Runs the entry's side effects and returns what it builds. That is a new result for
            // every entry except the shortcuts button, which gets the shared EMPTY.
            return action.createResult();
        }
    }

    /**
     * Reads the login state and the matching label resource on every call, so a button-click event
     * carries the state at the moment of the click. It is used only by the current-account and
     * overdraft entries.
     */
    private static String analyticsLabel() {
        return PtsbApplication.getInstance().getString(APIService.isLoggedIn() ? R.string.analytics_loggedin : R.string.analytics_loggedout);
    }
}
