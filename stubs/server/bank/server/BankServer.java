/*
 * An in-memory imitation of the bank's backend, served over HTTP on a local port. Each request is
 * counted by path and checked against any outage set with takeDown or cutOff. Otherwise it is
 * routed by method and path, first to the fixed routes in the switch, then in turn to each route
 * group (application, applicant, payments, resume, identity, accounts), and the first non-null
 * answer is used. Login runs in two steps: password first, then three PAN digits. Only after both
 * steps does a session count as live. That session then keeps a single-use chain of access and
 * refresh tokens.
 */
package bank.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * A replacement of the bank's backend, for the tests and the start command: no part of the app.
 * One HTTP server on a free localhost port, its state in memory, seeded from bank-data.json
 * (stubs/server/bank-data.json, or bank-data.json on the class path). It answers the calls the
 * app's Retrofit services make (paths are theirs) with real work: a wrong password or PAN digit
 * is refused, sessions and access tokens expire, a refresh needs the refresh token it was given.
 *
 * <pre>
 *   BankServer server = BankServer.start();      // base URL: server.getBaseUrl()
 *   APIService.setBaseUrl(server.getBaseUrl());
 *   ...
 *   server.shutdown();
 * </pre>
 */
public final class BankServer {

    public static final String DATA_FILE = "stubs/server/bank-data.json";
    private static final String SESSION_HEADER = "X-Session-Id";

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> registeredDevices = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> callCounts = new ConcurrentHashMap<>();
    private final Map<String, MockResponse> outages = new ConcurrentHashMap<>();
    private Clock clock = Clock.systemUTC();
    private final ApplicationRoutes applicationRoutes;
    private final ApplicantRoutes applicantRoutes;
    private final AccountsRoutes accountsRoutes;
    private final PaymentsRoutes paymentsRoutes;
    private final ResumeRoutes resumeRoutes;
    private final TravelNotesRoutes travelNotesRoutes;
    private final IdentityRoutes identityRoutes;

    /** A login in progress or done: whose, the step-one token, the PAN positions asked. */
    static final class Session {
        String cardNumber;
        String stepOneToken;
        int[] panPositions;
        boolean loggedIn;
        Instant lastSeen;
    }

    /** An access token and the refresh token that can replace it. */
    private static final class Token {
        String sessionId;
        String refreshToken;
        Instant expiresAt;
    }

    private BankServer(JsonObject data) {
        this.data = data;
        this.applicationRoutes = new ApplicationRoutes(this, data);
        this.applicantRoutes = new ApplicantRoutes(this, applicationRoutes, data);
        this.accountsRoutes = new AccountsRoutes(this, data);
        this.paymentsRoutes = new PaymentsRoutes(this, data);
        this.resumeRoutes = new ResumeRoutes(this, applicationRoutes, data);
        this.travelNotesRoutes = new TravelNotesRoutes(this, data);
        this.identityRoutes = new IdentityRoutes(this, applicationRoutes, data);
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("cardNumber").getAsString(), user.getAsJsonObject());
        }
    }

    /** Starts the server on a free localhost port with the seed data file. */
    public static BankServer start() throws IOException {
        BankServer bankServer = new BankServer(readData());
        bankServer.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return bankServer.dispatch(request);
            }
        });
        bankServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
        return bankServer;
    }

    private static JsonObject readData() throws IOException {
        Path path = Paths.get(DATA_FILE);
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        try (Reader reader = new InputStreamReader(
                BankServer.class.getClassLoader().getResourceAsStream("bank-data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The URL the app's APIService.setBaseUrl(..) is given, ending in "/". */
    public String getBaseUrl() {
        return server.url("/").toString();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** How many calls reached this path (for example "dp/token/refresh"). */
    public int callCount(String path) {
        AtomicInteger count = callCounts.get(path);
        return count == null ? 0 : count.get();
    }

    /**
     * From now on the path is answered by something in front of the bank (a gateway that is down):
     * the status with a plain-text body, not the app's error body.
     */
    public void takeDown(String path, int status, String text) {
        outages.put(path, new MockResponse().setResponseCode(status).setHeader("Content-Type", "text/plain").setBody(text));
    }

    /** From now on the path's calls fail on the way: the connection closes before any answer. */
    public void cutOff(String path) {
        outages.put(path, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    /** Lets every access token issued so far run out, as time passing would. */
    public void expireAccessTokens() {
        for (Token token : accessTokens.values()) {
            token.expiresAt = clock.instant().minusSeconds(1);
        }
    }

    /** The account application stored under the reference, or null. */
    public JsonObject application(String reference) {
        return applicationRoutes.application(reference);
    }

    /** The payment calls' state: balances, and the codes texted to users. */
    public PaymentsRoutes payments() {
        return paymentsRoutes;
    }

    /** The account application's calls: its service state, customers and applications. */
    public ApplicationRoutes applicationRoutes() {
        return applicationRoutes;
    }

    /** The account application's resume calls: the codes texted to applicants. */
    public ResumeRoutes resumeRoutes() {
        return resumeRoutes;
    }

    /** The device id registered for a card number, or null. */
    public String registeredDevice(String cardNumber) {
        return registeredDevices.get(cardNumber);
    }

    /** A new customer from an approved application: a fresh Open24 number, kept as a user. */
    String addCustomer(String applicationReference) {
        // users is a plain HashMap, so adding and searching customers share this lock. The loop
        // draws eight-digit numbers from 10,000,000 to 99,999,999 and draws again if a number is
        // already a user.
        synchronized (users) {
            String number;
            do {
                number = String.valueOf(10_000_000 + random.nextInt(90_000_000));
            } while (users.containsKey(number));
            JsonObject user = new JsonObject();
            user.addProperty("cardNumber", number);
            user.addProperty("password", newId());
            user.addProperty("applicationReference", applicationReference);
            users.put(number, user);
            return number;
        }
    }

    /** The Open24 number of the customer an application made, or null. */
    public String customerOfApplication(String applicationReference) {
        synchronized (users) {
            for (JsonObject user : users.values()) {
                if (user.has("applicationReference") && user.get("applicationReference").getAsString().equals(applicationReference)) {
                    return user.get("cardNumber").getAsString();
                }
            }
            return null;
        }
    }

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        // Counting and reading the body come before the outage check. So callCount still counts
        // calls to a path that was taken down or cut off.
        callCounts.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
        JsonObject body = readBody(request);
        MockResponse outage = outages.get(path);
        if (outage != null) {
            return outage;
        }
        String route = request.getMethod() + " " + path;
        switch (route) {
            case "POST login/step1": return loginStep1(body);
            case "POST login/step2": return loginStep2(request, body);
            case "POST session/keepalive": return keepAlive(request);
            case "POST session/logout": return logout(request);
            case "GET prelaunch": return preLaunch(url);
            case "POST device/register": return registerDevice(body);
            case "GET .well-known/jwks.json": return json(200, data.getAsJsonObject("jwks"));
            case "POST dp/token/refresh": return refreshToken(body);
            case "GET dp/token/2fa": return twoFAToken(request);
            case "GET accounts/summaries": return accountSummaries(request);
            case "GET estatements/signup": return eStatementsSignUpState(request);
            case "POST estatements/signup": return signUpForEStatements(request, body);
            case "GET estatements": return eStatements(request, url);
            case "GET branches": return branches();
            case "POST password/change": return changePassword(request, body);
            case "GET cards": return cards(request);
            case "GET travelnotes": return travelNotesRoutes.list(request);
            case "POST travelnotes": return travelNotesRoutes.add(request, body);
            // Each route group returns null for routes it does not own, so the order here decides
            // which group gets a route that two of them could match. A card PIN path such as "GET
            // cards/abc/pin" falls through to the end and gives the token "abc".
            default:
                MockResponse application = applicationRoutes.dispatch(request, route, body);
                if (application != null) {
                    return application;
                }
                MockResponse applicant = applicantRoutes.dispatch(request, route, body);
                if (applicant != null) {
                    return applicant;
                }
                MockResponse payment = paymentsRoutes.dispatch(request, route, body);
                if (payment != null) {
                    return payment;
                }
                MockResponse resume = resumeRoutes.dispatch(route, body);
                if (resume != null) {
                    return resume;
                }
                MockResponse identity = identityRoutes.dispatch(request, route, body);
                if (identity != null) {
                    return identity;
                }
                MockResponse accounts = accountsRoutes.dispatch(route, request, url);
                if (accounts != null) {
                    return accounts;
                }
                if (route.startsWith("GET cards/") && route.endsWith("/pin")) {
                    return cardPin(request, path.substring("cards/".length(), path.length() - "/pin".length()));
                }
                return error(404, 9404, "Not found", "No such call: " + route);
        }
    }

    private MockResponse loginStep1(JsonObject body) {
        JsonObject user = users.get(string(body, "cardNumber"));
        if (user == null || !user.get("password").getAsString().equals(string(body, "password"))) {
            return error(401, 5001, "Login failed", "The card number or password you entered is incorrect.");
        }
        Session session = new Session();
        session.cardNumber = user.get("cardNumber").getAsString();
        session.stepOneToken = newId();
        session.panPositions = pickPanPositions(user.get("pan").getAsString().length());
        session.lastSeen = clock.instant();
        String sessionId = newId();
        sessions.put(sessionId, session);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", sessionId);
        answer.addProperty("token", session.stepOneToken);
        answer.addProperty("panDigit1", session.panPositions[0]);
        answer.addProperty("panDigit2", session.panPositions[1]);
        answer.addProperty("panDigit3", session.panPositions[2]);
        return json(200, answer);
    }

    private MockResponse loginStep2(RecordedRequest request, JsonObject body) {
        String sessionId = request.getHeader(SESSION_HEADER);
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null || session.loggedIn || !session.stepOneToken.equals(string(body, "token"))) {
            return error(401, 5003, "Login failed", "Your login session has expired. Please start again.");
        }
        String pan = users.get(session.cardNumber).get("pan").getAsString();
        String[] digits = {string(body, "panDigit1"), string(body, "panDigit2"), string(body, "panDigit3")};
        for (int i = 0; i < 3; i++) {
            // PAN positions are 1-based, hence the minus one: position 4 of "5412..." is the digit
            // '2'.
            String expected = String.valueOf(pan.charAt(session.panPositions[i] - 1));
            if (!expected.equals(digits[i])) {
                // A single wrong digit drops the whole session, so the user must start again from
                // login step one with new positions.
                sessions.remove(sessionId);
                return error(401, 5002, "Login failed", "The card digits you entered are incorrect.");
            }
        }
        session.loggedIn = true;
        session.lastSeen = clock.instant();
        JsonObject user = users.get(session.cardNumber);
        JsonObject answer = new JsonObject();
        answer.addProperty("firstName", user.get("firstName").getAsString());
        answer.addProperty("lastName", user.get("lastName").getAsString());
        answer.addProperty("mobileNumber", user.get("mobileNumber").getAsString());
        answer.addProperty("mustCreatePassword", user.has("mustCreatePassword") && user.get("mustCreatePassword").getAsBoolean());
        answer.add("token", issueToken(sessionId));
        return json(200, answer);
    }

    private MockResponse keepAlive(RecordedRequest request) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        return json(200, new JsonObject());
    }

    private MockResponse logout(RecordedRequest request) {
        String sessionId = request.getHeader(SESSION_HEADER);
        if (sessionId == null || sessions.remove(sessionId) == null) {
            return error(401, 5010, "Session expired", "You are not logged in.");
        }
        // Ending the session also drops every access token issued on it, so none of them can be
        // refreshed later.
        accessTokens.values().removeIf(token -> sessionId.equals(token.sessionId));
        return json(200, new JsonObject());
    }

    private MockResponse preLaunch(HttpUrl url) {
        JsonObject answer = data.getAsJsonObject("preLaunch").deepCopy();
        boolean platformSupported = "Android".equalsIgnoreCase(url.queryParameter("platform"))
                && compareVersions(url.queryParameter("version"), data.get("minimumAppVersion").getAsString()) >= 0;
        answer.addProperty("isPlatformVersionIsSupported", platformSupported);
        return json(200, answer);
    }

    /** Every branch and ATM of the seed data (no login needed). */
    private MockResponse branches() {
        JsonObject answer = new JsonObject();
        answer.add("branchInfoList", data.getAsJsonArray("branches").deepCopy());
        return json(200, answer);
    }

    private MockResponse registerDevice(JsonObject body) {
        String cardNumber = string(body, "cardNumber");
        String platform = string(body, "platform");
        String deviceId = string(body, "deviceId");
        if (!users.containsKey(cardNumber) || deviceId == null || deviceId.isEmpty()
                || !("mobile".equals(platform) || "tablet".equals(platform))) {
            return error(400, 6001, "Registration failed", "This device could not be registered.");
        }
        registeredDevices.put(cardNumber, deviceId);
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceId", deviceId);
        return json(200, answer);
    }

    private MockResponse refreshToken(JsonObject body) {
        // A refresh does not check that the old access token has expired. It needs only the
        // matching refresh token and a session that still exists. The old token is removed only
        // after those checks pass, so a failed refresh leaves it usable.
        Token old = accessTokens.get(String.valueOf(string(body, "access-token")));
        if (old == null || !old.refreshToken.equals(string(body, "n-refresh-token"))
                || sessions.get(old.sessionId) == null) {
            return error(401, 5020, "Session expired", "You have been logged out. Please log in again.");
        }
        accessTokens.remove(string(body, "access-token"));
        return json(200, issueToken(old.sessionId));
    }

    private MockResponse twoFAToken(RecordedRequest request) {
        Token token = validToken(request);
        if (token == null) {
            return error(401, 5021, "Not authorised", "Your access token is not valid.");
        }
        Session session = sessions.get(token.sessionId);
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", session.cardNumber);
        answer.addProperty("userType", "O24");
        answer.addProperty("uniqueId", token.sessionId);
        return json(200, answer);
    }

    /** The logged-in user's accounts: number, last four digits, name and type. */
    private MockResponse accountSummaries(RecordedRequest request) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        JsonArray answer = new JsonArray();
        for (JsonElement element : users.get(session.cardNumber).getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            JsonObject summary = new JsonObject();
            summary.addProperty("accountNumber", account.get("accountNumber").getAsString());
            summary.addProperty("last4Digits", last4(account));
            summary.addProperty("name", account.get("name").getAsString());
            summary.addProperty("accountType", account.get("accountType").getAsString());
            accountsRoutes.addBalances(summary, account);
            answer.add(summary);
        }
        return json(200, answer);
    }

    /** Whether eStatements are offered to the user, and each account's state by its last four digits. */
    private MockResponse eStatementsSignUpState(RecordedRequest request) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        return json(200, signUpState(users.get(session.cardNumber)));
    }

    /**
     * Signs the accounts named by their last four digits up; each must be one of the user's
     * accounts and eligible, else nothing changes. The answer is the new state.
     */
    private MockResponse signUpForEStatements(RecordedRequest request, JsonObject body) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        JsonObject user = users.get(session.cardNumber);
        JsonArray numbers = body.getAsJsonArray("accountNumbers");
        if (numbers == null || numbers.size() == 0) {
            return error(400, 7101, "Registration failed", "Please choose an account to register.");
        }
        java.util.List<JsonObject> chosen = new java.util.ArrayList<>();
        for (JsonElement number : numbers) {
            JsonObject account = accountByLast4(user, number.getAsString());
            if (account == null || "NOT_ELIGIBLE".equals(account.get("eStatements").getAsString())) {
                return error(400, 7102, "Registration failed", "This account cannot receive eStatements.");
            }
            chosen.add(account);
        }
        for (JsonObject account : chosen) {
            account.addProperty("eStatements", "SIGNED_UP");
        }
        return json(200, signUpState(user));
    }

    /** The statements of one of the user's accounts (by its full number) that is signed up. */
    private MockResponse eStatements(RecordedRequest request, HttpUrl url) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        String accountNumber = url.queryParameter("accountNumber");
        for (JsonElement element : users.get(session.cardNumber).getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("accountNumber").getAsString().equals(accountNumber)) {
                if (!"SIGNED_UP".equals(account.get("eStatements").getAsString())) {
                    return error(400, 7103, "eStatements", "This account is not registered for eStatements.");
                }
                return json(200, account.getAsJsonArray("statements").deepCopy());
            }
        }
        return error(404, 7104, "eStatements", "No such account.");
    }

    /**
     * Changes the password of the user logged in on this session (opened with the current
     * password and PAN digits). The body names that user and the session's access token; the new
     * password must keep the app's rules (8 to 32 characters, a capital, a lower-case letter, a
     * digit, no character three times in a row) and differ from the current one. Login then takes
     * the new password and refuses the old.
     */
    private MockResponse changePassword(RecordedRequest request, JsonObject body) {
        Session session = liveSession(request);
        Token token = validToken(request);
        String bearer = request.getHeader("Authorization");
        // The session header must name the same session that issued the bearer token. This stops a
        // token from one login being used with another user's session.
        if (session == null || token == null || !request.getHeader(SESSION_HEADER).equals(token.sessionId)
                || !session.cardNumber.equals(string(body, "username"))
                || !bearer.equals("Bearer " + string(body, "token"))) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        JsonObject user = users.get(session.cardNumber);
        String newPassword = string(body, "newPassword");
        if (!keepsPasswordRules(newPassword)) {
            return error(400, 5031, "Password not changed",
                    "Your new password must have 8 to 32 characters, a capital letter, a lower-case letter and a number, and no character three times in a row.");
        }
        if (newPassword.equals(user.get("password").getAsString())) {
            return error(400, 5032, "Password not changed", "Your new password must be different from your current password.");
        }
        user.addProperty("password", newPassword);
        user.remove("mustCreatePassword");
        return json(200, new JsonObject());
    }

    private static boolean keepsPasswordRules(String password) {
        // The pattern finds any character repeated three or more times in a row. For example
        // "Passsword1" fails, but "Pass1word" passes.
        if (password == null || password.length() < 8 || password.length() > 32
                || java.util.regex.Pattern.compile("(.)\\1{2,}", java.util.regex.Pattern.DOTALL).matcher(password).find()) {
            return false;
        }
        return password.chars().anyMatch(Character::isUpperCase)
                && password.chars().anyMatch(Character::isLowerCase)
                && password.chars().anyMatch(Character::isDigit);
    }

    /** The logged-in user's cards as the app's Card: without the PIN, the PIN blocked or not. */
    private MockResponse cards(RecordedRequest request) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        JsonArray cards = users.get(session.cardNumber).getAsJsonArray("cards");
        if (cards == null || cards.size() == 0) {
            return error(404, 6474, "Cards and PINs", "You have no cards to manage.");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : cards) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            card.remove("pin");
            answer.add(card);
        }
        return json(200, answer);
    }

    /**
     * The PIN of one of the user's cards (by its token), as a PNG of its digits. Only a card whose
     * PIN may be revealed gets it; the bank unblocks a PIN once its owner has seen it (the wrong
     * tries count goes back to 0).
     */
    private MockResponse cardPin(RecordedRequest request, String token) {
        Session session = liveSession(request);
        if (session == null) {
            return error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = clock.instant();
        JsonArray cards = users.get(session.cardNumber).getAsJsonArray("cards");
        for (JsonElement element : cards == null ? new JsonArray() : cards) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("token").getAsString().equals(token)) {
                if (!"Y".equalsIgnoreCase(card.get("pinRevealFlag").getAsString())) {
                    return error(400, 6475, "View PIN", "The PIN of this card cannot be viewed in the app.");
                }
                card.addProperty("pinCounter", "0");
                okio.Buffer png = new okio.Buffer().write(PinImage.png(card.get("pin").getAsString()));
                return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png").setBody(png);
            }
        }
        return error(404, 6476, "View PIN", "No such card.");
    }

    private static JsonObject signUpState(JsonObject user) {
        JsonArray accounts = new JsonArray();
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            JsonObject info = new JsonObject();
            info.addProperty("accountNumber", last4(element.getAsJsonObject()));
            info.addProperty("status", element.getAsJsonObject().get("eStatements").getAsString());
            accounts.add(info);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statementsAvailable", user.get("eStatementsAvailable").getAsBoolean());
        answer.add("statementAccounts", accounts);
        return answer;
    }

    private static JsonObject accountByLast4(JsonObject user, String last4) {
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            if (last4(element.getAsJsonObject()).equals(last4)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String last4(JsonObject account) {
        String number = account.get("accountNumber").getAsString();
        return number.substring(number.length() - 4);
    }

    private JsonObject issueToken(String sessionId) {
        Token token = new Token();
        token.sessionId = sessionId;
        token.refreshToken = newId();
        long lifetime = data.get("tokenLifetimeSeconds").getAsLong();
        token.expiresAt = clock.instant().plusSeconds(lifetime);
        String accessToken = newId();
        accessTokens.put(accessToken, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", String.valueOf(lifetime));
        answer.addProperty("scope", "o24");
        answer.addProperty("id_token", token.refreshToken);
        answer.addProperty("id_token_type", "refresh");
        return answer;
    }

    private Token validToken(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Token token = accessTokens.get(authorization.substring("Bearer ".length()));
        // A token is rejected once expiresAt is reached: the check is isBefore, so a token used at
        // exactly expiresAt is already invalid. It is also rejected once its session has been
        // removed by logout, expiry or a failed login step.
        if (token == null || !clock.instant().isBefore(token.expiresAt) || sessions.get(token.sessionId) == null) {
            return null;
        }
        return token;
    }

    /** The accounts of the user whose logged-in session the request names (the session is used), or null. */
    JsonArray liveUserAccounts(RecordedRequest request) {
        Session session = liveSession(request);
        if (session == null) {
            return null;
        }
        session.lastSeen = clock.instant();
        return users.get(session.cardNumber).getAsJsonArray("accounts");
    }

    /** The logged-in session the request names, unless it was idle past the session timeout. */
    Session liveSession(RecordedRequest request) {
        String sessionId = request.getHeader(SESSION_HEADER);
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null || !session.loggedIn) {
            return null;
        }
        long timeout = data.get("sessionTimeoutSeconds").getAsLong();
        // Idle time is counted from lastSeen. With a 300-second timeout and lastSeen at 10:00:00,
        // a call at 10:05:00 is still live, while one at 10:05:01 removes the session. This method
        // does not refresh lastSeen; each caller sets it after a successful check.
        if (session.lastSeen.plusSeconds(timeout).isBefore(clock.instant())) {
            sessions.remove(sessionId);
            return null;
        }
        return session;
    }

    /** Three different 1-based PAN positions, in increasing order. */
    private int[] pickPanPositions(int panLength) {
        // The random stream is endless. distinct and limit(3) take the first three different
        // positions, and sorted orders them. For a 16-digit PAN this gives, for example, [2, 9,
        // 14].
        int[] positions = random.ints(1, panLength + 1).distinct().limit(3).sorted().toArray();
        return positions;
    }

    private static int compareVersions(String version, String minimum) {
        if (version == null) {
            return -1;
        }
        String[] a = version.split("\\.");
        String[] b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0 and each part is compared as a number. So "2" equals "2.0",
            // and "1.10" is newer than "1.9".
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    String newId() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private JsonObject readBody(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        // A body that is empty, or JSON that is not an object, reads as an empty object. Handlers
        // then see every field as absent (null through string).
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    MockResponse json(int status, JsonElement body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(body));
    }

    /** The app's error body: ErrorData {headerTitle, validationErrors: [{id, message}]}. */
    MockResponse error(int status, int id, String title, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("id", id);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.addProperty("headerTitle", title);
        body.add("validationErrors", errors);
        return json(status, body);
    }
}
