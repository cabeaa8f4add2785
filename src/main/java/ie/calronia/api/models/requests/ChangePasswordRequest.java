package ie.calronia.api.models.requests;

/**
 * Change password: the analytics page names (as login step one sends them), the device facts,
 * the logged-in user's card number and access token, and the new password. The server accepts it
 * only on the session the user logged in to with the current password.
 */
public class ChangePasswordRequest {
    private final String analyticsStep1Page;
    private final String analyticsStep2Page;
    private final String deviceInfo;
    private final String language;
    private final String deviceType;
    private final String androidVersion;
    private final String defaultLocale;
    private final String deviceId;
    private final String username;
    private final String token;
    private final String newPassword;

    public ChangePasswordRequest(String analyticsStep1Page, String analyticsStep2Page, String deviceInfo,
                                 String language, String deviceType, String androidVersion,
                                 String defaultLocale, String deviceId, String username, String token,
                                 String newPassword) {
        this.analyticsStep1Page = analyticsStep1Page;
        this.analyticsStep2Page = analyticsStep2Page;
        this.deviceInfo = deviceInfo;
        this.language = language;
        this.deviceType = deviceType;
        this.androidVersion = androidVersion;
        this.defaultLocale = defaultLocale;
        this.deviceId = deviceId;
        this.username = username;
        this.token = token;
        this.newPassword = newPassword;
    }
}
