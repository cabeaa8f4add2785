package ie.calronia.api.service;

import com.google.gson.Gson;

import java.io.IOException;

import ie.calronia.api.models.requests.DigitalPlatformAccessTokenRequest;
import ie.calronia.api.models.responses.dp.OTKTokenResponse;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Carries the session id and the access token on every call. When a call with a token is answered
 * 401 or 403, the token is refreshed once (POST dp/token/refresh) and the call is retried once; a
 * second refusal is returned to the caller as it is.
 */
public class AuthRequestInterceptor implements Interceptor {

    public static final String SESSION_HEADER = "X-Session-Id";
    public static final String REFRESH_PATH = "dp/token/refresh";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson gson = new Gson();

    private volatile String username;
    private volatile String token;
    private volatile String refreshToken;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    /** Holds the logged-in user's card number and the token pair login step two answered. */
    public void setCredentials(String username, OTKTokenResponse tokenResponse) {
        this.username = username;
        this.token = tokenResponse.getAccessToken();
        this.refreshToken = tokenResponse.getIdToken();
    }

    public void clear() {
        username = null;
        token = null;
        refreshToken = null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String sentToken = token;
        Response response = chain.proceed(authorize(original, sentToken));
        boolean denied = response.code() == 401 || response.code() == 403;
        if (!denied || sentToken == null || original.url().encodedPath().endsWith(REFRESH_PATH)) {
            return response;
        }
        // The refused answer is kept in memory: the connection is free for the refresh call.
        ResponseBody refusedBody = ResponseBody.create(response.body().bytes(), response.body().contentType());
        Response refused = response.newBuilder().body(refusedBody).build();
        if (!refresh(chain, sentToken)) {
            return refused;
        }
        return chain.proceed(authorize(original, token));
    }

    private Request authorize(Request request, String accessToken) {
        Request.Builder builder = request.newBuilder();
        String sessionId = APIService.getInstance().getSessionId();
        if (sessionId != null && request.header(SESSION_HEADER) == null) {
            builder.header(SESSION_HEADER, sessionId);
        }
        if (accessToken != null) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        return builder.build();
    }

    /** Swaps the refused token for a new one; false when the server refuses the refresh. */
    private synchronized boolean refresh(Chain chain, String refusedToken) throws IOException {
        if (token != null && !token.equals(refusedToken)) {
            return true; // another call refreshed it meanwhile
        }
        String body = gson.toJson(new DigitalPlatformAccessTokenRequest(refusedToken, refreshToken, "refresh"));
        Request request = new Request.Builder()
                .url(APIService.getBaseUrl() + REFRESH_PATH)
                .post(RequestBody.create(body, JSON))
                .build();
        try (Response response = chain.proceed(request)) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            OTKTokenResponse tokenResponse = gson.fromJson(response.body().string(), OTKTokenResponse.class);
            token = tokenResponse.getAccessToken();
            refreshToken = tokenResponse.getIdToken();
            return true;
        }
    }
}
