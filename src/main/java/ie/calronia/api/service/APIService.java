package ie.calronia.api.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearform.ptsb.R;

import java.util.concurrent.TimeUnit;

import app.events.bus.EventBusHolder;
import app.net.result.ResultAdapterFactory;
import ie.calronia.api.models.events.ApiResponseReceivedEvent;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one connection to the bank's API: the base URL setting, the session (session id, card
 * number, device id, logged-in flag), the auth interceptor that carries and refreshes the access
 * token, and the Retrofit instance the API clients create their services from.
 */
public class APIService {

    /** Connect, read and write timeout of every call, in seconds. */
    public static final int TIMEOUT = 30;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final AuthRequestInterceptor authRequestInterceptor = new AuthRequestInterceptor();
    private static APIService instance;
    private static Context appContext;
    private static String baseUrl;
    private static boolean loggedIn;
    private static boolean apiAvailable = true;

    private Retrofit retrofit;
    private String sessionId;
    private String userNumber;
    private String deviceId;

    /**
     * Called once by the application: the default base URL is its string resource api_base_url.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized APIService getInstance() {
        if (instance == null) {
            instance = new APIService();
        }
        return instance;
    }

    /** The base URL set with setBaseUrl, else the string resource api_base_url. */
    public static synchronized String getBaseUrl() {
        if (baseUrl == null) {
            if (appContext == null) {
                throw new IllegalStateException("APIService.init(Context) was not called");
            }
            baseUrl = appContext.getString(R.string.api_base_url);
        }
        return baseUrl;
    }

    /** Points every later call at another server (the start command and the tests use it). */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        getInstance().retrofit = null;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /** Set by login step two and cleared by logout. */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    /** False once the service reported itself unavailable (pre-launch check); true until then. */
    public static boolean isApiAvailable() {
        return apiAvailable;
    }

    public static void setApiAvailable(boolean value) {
        apiAvailable = value;
    }

    public static AuthRequestInterceptor getAuthRequestInterceptor() {
        return authRequestInterceptor;
    }

    /**
     * A client with the given timeout (seconds) that carries the session and access token, and
     * reports every answer's status on the bus (ApiResponseReceivedEvent, on the main thread).
     */
    public static OkHttpClient buildClient(int timeout) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(authRequestInterceptor)
                .addInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    final int statusCode = response.code();
                    postOnMainThread(new ApiResponseReceivedEvent(statusCode));
                    return response;
                })
                .build();
    }

    /** Posts the event on the bus from the main thread, where the screens' subscribers run. */
    public static void postOnMainThread(final Object event) {
        mainHandler.post(() -> EventBusHolder.getBus().post(event));
    }

    /** Asks for the branch and ATM list; the answer is a BranchInfoListEvent with the request code. */
    public static void requestBranchInfoList(int requestCode) {
        BranchApi.requestBranchInfoList(requestCode);
    }

    /** The API service interface on the current base URL. */
    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    private synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(buildClient(TIMEOUT))
                    .addCallAdapterFactory(new ResultAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Forgets the session and its tokens, and marks the user logged out. */
    public void clearSession() {
        sessionId = null;
        userNumber = null;
        authRequestInterceptor.clear();
        setLoggedIn(false);
    }
}
