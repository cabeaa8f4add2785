package ie.calronia.ptsbandroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Locale;

import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.models.MobileInfo;

/**
 * The application object: the app-wide context for code that has no screen at hand, and the
 * state that outlives a single screen (welcome screen flags, CMS and SCA state, the last error).
 */
public class PtsbApplication extends Application {

    public enum CmsState {
        NONE,
        REQUESTING,
        CMS_DISMISSED
    }

    private static final String SHORTCUT_PREFERENCES = "ShortcutPreferences";
    private static final String WELCOME_PREFERENCES = "WelcomePreferences";
    private static final String WELCOME_SEEN_KEY = "welcomeScreenSeen";

    private static PtsbApplication instance;

    private boolean mainActivityResumed;
    private boolean scaFlow;
    private boolean alertsSuppressed;
    private CmsState cmsState = CmsState.NONE;
    private ErrorData pendingErrorData;
    private Date launchDate;
    private MobileInfo mobileInfo;
    private String userName;
    private PreLaunchCheckerInfoResponse preLaunchCheckerInfoResponse;

    public static PtsbApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsTracker.INSTANCE.init(this);
        APIService.init(this);
    }

    public SharedPreferences getShortcutPreferences() {
        return getSharedPreferences(SHORTCUT_PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isMainActivityResumed() {
        return mainActivityResumed;
    }

    public void setMainActivityResumed(boolean mainActivityResumed) {
        this.mainActivityResumed = mainActivityResumed;
    }

    public boolean isScaFlow() {
        return scaFlow;
    }

    public void setScaFlow(boolean scaFlow) {
        this.scaFlow = scaFlow;
    }

    public boolean isAlertsSuppressed() {
        return alertsSuppressed;
    }

    public void setAlertsSuppressed(boolean alertsSuppressed) {
        this.alertsSuppressed = alertsSuppressed;
    }

    public CmsState getCmsState() {
        return cmsState;
    }

    public void setCmsState(CmsState cmsState) {
        this.cmsState = cmsState;
    }

    /**
     * Keeps an error raised while no screen can show it; the next screen that resumes shows it
     * through takeErrorData.
     */
    public void handleErrorData(ErrorData errorData) {
        pendingErrorData = errorData;
    }

    public ErrorData takeErrorData() {
        ErrorData errorData = pendingErrorData;
        pendingErrorData = null;
        return errorData;
    }

    /** The date of the last login, null before the first one. */
    public Date getLaunchDate() {
        return launchDate;
    }

    public void setLaunchDate(Date launchDate) {
        this.launchDate = launchDate;
    }

    /** The logged-in user's mobile number on record, null when logged out. */
    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    /** The logged-in user's first name, null when logged out. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The last pre-launch check's answer, null until one arrives. */
    public PreLaunchCheckerInfoResponse getPreLaunchCheckerInfoResponse() {
        return preLaunchCheckerInfoResponse;
    }

    public void setPreLaunchCheckerInfoResponse(PreLaunchCheckerInfoResponse preLaunchCheckerInfoResponse) {
        this.preLaunchCheckerInfoResponse = preLaunchCheckerInfoResponse;
    }

    public String getDeviceLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public boolean isFirstTimeInWelcomeScreen() {
        return !getSharedPreferences(WELCOME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(WELCOME_SEEN_KEY, false);
    }

    public void markWelcomeScreenSeen() {
        getSharedPreferences(WELCOME_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(WELCOME_SEEN_KEY, true).apply();
    }
}
