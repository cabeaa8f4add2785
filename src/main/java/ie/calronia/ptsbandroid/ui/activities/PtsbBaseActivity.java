package ie.calronia.ptsbandroid.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.nearform.ptsb.BuildConfig;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import api.client.network.requests.ErrorTracker;
import app.events.bus.EventBusHolder;
import core.shared.network.api.SessionApi;

import ie.calronia.api.auth.InactivityAlertEvent;
import ie.calronia.api.auth.OAuthTimeoutEvent;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.LoggedInStatusChangedEvent;
import ie.calronia.api.models.requests.LogoutRequest;
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse;
import ie.calronia.api.service.APIService;
import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.api.models.responses.ValidationError;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.events.ui.UserInteractionEvent;
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.InactivityAlertDialog;
import ie.calronia.ptsbandroid.welcomemenu.SessionCleaner;
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences;
import ie.calronia.ptsbandroid.ui.dialogs.ActionCancelDialog;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;

import java.util.Locale;

import support.appcompat.graphics.drawable.DrawerIconDrawable;

/**
 * Base of the app's screens: lays out the screen with its fragment container inside the
 * navigation drawer, binds its views, sets the action bar's home button, and shows errors.
 */
public class PtsbBaseActivity extends AppCompatActivity {

    /** What the action bar's home button does: open the drawer, go back, or nothing. */
    public enum HomeButtonState {
        DRAWER,
        BACK,
        BLANK
    }

    /** The preferences file and key under which login remembers the card number. */
    static final String USER_PREFERENCES = "my-preferences";
    static final String USER_PREFERENCES_SECRET = "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER";
    static final String USER_NUMBER_KEY = "userNumber";
    static final String ONBOARDING_DISMISSED_KEY = "onboardingDismissed";
    /** The request code of the pre-launch check, which the login screen listens for. */
    public static final int PRE_LAUNCH_CHECK_REQUEST_CODE = 322;

    protected boolean isTablet;
    protected boolean mPrelaunchCheckerRequestInProgress;
    private HomeButtonState homeButtonState = HomeButtonState.BLANK;
    private boolean created;
    protected Toolbar mToolbar;
    protected TextView mTvTitle;
    private DrawerLayout drawerLayout;
    private boolean appCancelShown;
    private int appCancelTitleId = R.string.cancel;
    private boolean killOnNetworkError;

    /** A screen with no layout of its own gets a plain one with the fragment container. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, getLayoutResourceId());
    }

    /** The layout onCreate(Bundle) sets; screens with their own layout override it. */
    protected int getLayoutResourceId() {
        return R.layout.activity_plain;
    }

    /** onCreate for a screen with its own layout; the layout holds R.id.container_body for fragments. */
    protected void onCreate(Bundle savedInstanceState, int layoutId) {
        // The platform's onCreate runs once, however many times a screen sets its layout.
        if (!created) {
            created = true;
            super.onCreate(savedInstanceState);
        }
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // The screen's layout goes into the drawer's content; the drawer's one entry opens Tools.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.navigation_drawer, null);
        getLayoutInflater().inflate(layoutId, drawerLayout.findViewById(R.id.drawer_content), true);
        setContentView(drawerLayout);
        drawerLayout.findViewById(R.id.drawer_tools).setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            startNewActivity(ToolsAndCalculatorsActivity.class);
        });
        ButterKnife.bind(this);
        // A layout with its own toolbar (and title view) makes it the action bar.
        mToolbar = findViewById(R.id.toolbar);
        mTvTitle = findViewById(R.id.toolbar_title);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorData errorData = getPtsbApplication().takeErrorData();
        if (errorData != null) {
            showError(errorData);
        }
    }

    public PtsbApplication getPtsbApplication() {
        return (PtsbApplication) getApplication();
    }

    public void setInitialFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.container_body, fragment).commit();
    }

    public void setupDrawerWithHomeButton(HomeButtonState state) {
        homeButtonState = state;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(state != HomeButtonState.BLANK);
            actionBar.setHomeAsUpIndicator(state == HomeButtonState.DRAWER ? new DrawerIconDrawable(this) : null);
        }
    }

    /** The drawer then opens only from the home button, not by a swipe from the edge. */
    public void disableDrawerSwipeToOpen() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_app_cancel) {
            app.events.bus.EventBusHolder.getBus().post(new ie.calronia.ptsbandroid.events.ui.CancelEvent());
            return true;
        }
        if (item.getItemId() == android.R.id.home && homeButtonState == HomeButtonState.BACK) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == android.R.id.home && homeButtonState == HomeButtonState.DRAWER) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isTablet() {
        return isTablet;
    }

    /** The card number login remembered on this device, or null. */
    public static String getUserCardNumber(Context context) {
        String number = new EncryptedPreferences(context, USER_PREFERENCES, USER_PREFERENCES_SECRET, true).getString(USER_NUMBER_KEY);
        return number == null || number.isEmpty() ? null : number;
    }

    public String getUserCardNumber() {
        return getUserCardNumber(this);
    }

    public String getDefaultLocale() {
        return Locale.getDefault().toString();
    }

    /** True while this screen is on its way out: it then leaves what it shows as it is. */
    public boolean isActuallyActive() {
        return isFinishing() || isDestroyed();
    }

    /** Unread messages in the Swrve inbox; its messages come from Swrve's service, absent here. */
    public int getNumSwrveMessages() {
        return 0;
    }

    /** Back to the home screen, closing the screens above it. */
    public static void navigateToHomeScreen(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** To the login screen, closing the screens above it. */
    public static void navigateToLoginScreen(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    // --- account application (ApplicationActivity) ---

    /** Shows or hides the toolbar's help/cancel action; a tap on it posts CancelEvent. */
    public void showAppCancel(boolean show) {
        showAppCancel(show, R.string.cancel);
    }

    public void showAppCancel(boolean show, int titleId) {
        appCancelShown = show;
        appCancelTitleId = titleId;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (appCancelShown) {
            menu.add(Menu.NONE, R.id.menu_app_cancel, Menu.NONE, appCancelTitleId)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** The session ended for inactivity: log out and go home, showing why. */
    public void onUserInactive(ErrorData data) {
        if (data != null) {
            getPtsbApplication().handleErrorData(data);
        }
        logout();
        navigateToHomeScreen(this);
    }

    /** Whether this screen handles an API error posted on the bus (not while it is on its way out). */
    public boolean handleApiErrorResponseEvent(ApiErrorResponseReceivedEvent event) {
        return !isActuallyActive();
    }

    public void handleApiErrorResponse(int status, retrofit2.Response<?> errorResponse) {
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ERROR, getString(R.string.account_application_error_process_title),
                getString(R.string.account_application_error_process_message), status).show(getSupportFragmentManager(), "error_dialog");
    }

    /** Whether a network error closes this screen; the screen below then shows the error. */
    public void setKillOnNetworkError(boolean killOnNetworkError) {
        this.killOnNetworkError = killOnNetworkError;
    }

    public void handleNetworkErrorResponse(Throwable throwable) {
        if (killOnNetworkError) {
            getPtsbApplication().handleErrorData(new ErrorData(getString(R.string.account_application_error_process_title),
                    java.util.Collections.singletonList(new ValidationError(String.valueOf(throwable.getMessage()), 0))));
            finish();
            return;
        }
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ERROR, getString(R.string.account_application_error_process_title),
                String.valueOf(throwable.getMessage())).show(getSupportFragmentManager(), "error_dialog");
    }

    /** Opens the dialler with the number filled in; says so in an alert when no app can dial. */
    public void callSupport(String phoneNumber) {
        Intent dial = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + phoneNumber.replace(" ", "")));
        ie.calronia.ptsbandroid.helpers.IntentLauncher.launch(this, getSupportFragmentManager(), dial);
    }

    public void startNewActivity(Class<? extends Activity> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    /** Ends the session and returns to the home screen. */
    public void logoutClicked() {
        logout();
        // The home screen only shows the logged-out state; another screen returns to it.
        if (!(this instanceof MainActivity)) {
            navigateToHomeScreen(this);
        }
    }

    /** Ends the session on the server and here, and tells the screens. */
    public void logout() {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        SessionApi.logout(analytics.getUserId(), analytics.getString(getString(R.string.analytics_welcome_loggedout)), new LogoutRequest());
        SessionCleaner.clearAccountData();
        SessionCleaner.clearSession();
        EventBusHolder.getBus().post(new LoggedInStatusChangedEvent(false));
    }

    /** Shows a fragment in place of the current one, optionally on the back stack. */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.hold);
        }
        transaction.replace(R.id.container_body, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    /**
     * True when the app may write to shared storage. Otherwise the user is asked first: Continue
     * posts an IntResultEvent with resultCode, on which the screen calls requestWriteStoragePermission.
     */
    public boolean hasStoragePermission(int resultCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActionCancelDialog.newInstance(getString(R.string.storage_permission_title), getString(R.string.storage_permission_message),
                getString(R.string.continue_only), getString(R.string.cancel), resultCode).show(getSupportFragmentManager(), "storage_permission");
        return false;
    }

    /** Asks Android for the write-storage permission; the answer reaches onRequestPermissionsResult with code 7. */
    public void requestWriteStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
    }

    public void setOnboardingDismissed(boolean dismissed) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(ONBOARDING_DISMISSED_KEY, dismissed).apply();
    }

    /**
     * True when the pre-launch check has answered and the API is available. Without an answer it
     * asks the server (once at a time) when request is set; with showErrors an unavailable API is
     * shown as an error.
     */
    public boolean runPreLaunchChecker(boolean showErrors, boolean request) {
        PreLaunchCheckerInfoResponse response = getPtsbApplication().getPreLaunchCheckerInfoResponse();
        if (response == null) {
            if (request && !mPrelaunchCheckerRequestInProgress) {
                mPrelaunchCheckerRequestInProgress = true;
                ErrorTracker.requestPreLaunchCheck("Android", BuildConfig.VERSION_NAME, PRE_LAUNCH_CHECK_REQUEST_CODE);
            }
            return false;
        }
        mPrelaunchCheckerRequestInProgress = false;
        if (!response.isApiAvailable()) {
            if (showErrors) {
                AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ERROR,
                        response.getPreLaunchCheckerInfoDto().getApiUnavailableHeaderMessage(),
                        response.getPreLaunchCheckerInfoDto().getApiUnavailableMessage()).show(getSupportFragmentManager(), "prelaunch");
            }
            return false;
        }
        return true;
    }

    /** Every touch or key press while logged in keeps the session alive. */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (APIService.isLoggedIn()) {
            EventBusHolder.getBus().post(new UserInteractionEvent());
        }
    }

    /** Session events every screen reacts to while it is in front. */
    private final Object sessionSubscriber = new Object() {
        @Subscribe
        public void onInactivityAlert(InactivityAlertEvent event) {
            if (APIService.isLoggedIn()) {
                InactivityAlertDialog.companion.newInstance().show(getSupportFragmentManager(), "inactivity_alert");
            }
        }

        @Subscribe
        public void onSessionTimeout(OAuthTimeoutEvent event) {
            onUserInactive(new ErrorData(getString(R.string.you_have_been_logged_out),
                    java.util.Collections.singletonList(new ValidationError(getString(R.string.log_out_through_timeout_message), 0))));
        }
    };

    private boolean sessionSubscriberRegistered;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!sessionSubscriberRegistered) {
            EventBusHolder.getBus().register(sessionSubscriber);
            sessionSubscriberRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        if (sessionSubscriberRegistered) {
            EventBusHolder.getBus().unregister(sessionSubscriber);
            sessionSubscriberRegistered = false;
        }
        super.onPause();
    }

    public void showError(ErrorData errorData) {
        if (errorData == null) { // an error answer that was not the bank's error body
            handleApiErrorResponse(0, null);
            return;
        }
        StringBuilder message = new StringBuilder();
        if (errorData.getValidationErrors() != null) {
            for (ValidationError error : errorData.getValidationErrors()) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(error.getMessage());
            }
        }
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ERROR, errorData.getHeaderTitle(), message.toString())
                        .show(getSupportFragmentManager(), "error");
    }

    /**
     * Shows the error's messages in an alert (alert true) or an error dialog whose button posts
     * resultCode; cancelable says whether back closes it. False when there was nothing to show.
     */
    public boolean showError(ErrorData errorData, boolean cancelable, int resultCode, boolean alert) {
        if (errorData == null || errorData.getValidationErrors() == null || errorData.getValidationErrors().isEmpty()) {
            return false;
        }
        AlertErrorDialog.newInstance(alert ? AlertErrorDialog.AlertType.ALERT : AlertErrorDialog.AlertType.ERROR,
                errorData, resultCode, cancelable).show(getSupportFragmentManager(), "error");
        return true;
    }

    /** Errors whose message asks the user to phone the bank: they are shown with the support number. */
    public boolean errorIdRequiresDialer(int errorId) {
        return errorId == ERROR_ID_CALL_THE_BANK;
    }

    private static final int ERROR_ID_CALL_THE_BANK = 5261;

    /** As handleNetworkErrorResponse(Throwable), closing this screen when killOnNetworkError. */
    public void handleNetworkErrorResponse(Throwable throwable, boolean killOnNetworkError) {
        setKillOnNetworkError(killOnNetworkError);
        handleNetworkErrorResponse(throwable);
    }
}
