package bank.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The account application's calls on the bank server replacement (no part of the app): DP access
 * tokens per auth provider, lookup codes, accepted proof documents, CMS pages, the logged-in
 * customer's details and eligibility, and retail applications (read back to resume them, created
 * for existing customers; a new applicant's is made by ResumeRoutes on the right code). Seeded from bank-data.json's application* and cmsPages keys; the
 * applications are kept in memory by the user id they were made for.
 */
public final class ApplicationRoutes {

    private final BankServer server;
    private final JsonObject data;
    private final Map<String, DpToken> tokens = new ConcurrentHashMap<>();
    /** Retail applications by the user id they belong to (an existing customer's card number). */
    final Map<String, JsonObject> applications = new ConcurrentHashMap<>();

    /** A DP token: the provider it was issued for and, for an Open24 user, whose it is. */
    static final class DpToken {
        String provider;
        String cardNumber;
        Instant expiresAt;
    }

    ApplicationRoutes(BankServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("applications").entrySet()) {
            applications.put(entry.getKey(), entry.getValue().getAsJsonObject().deepCopy());
        }
    }

    /** The application with this reference, or null. */
    JsonObject application(String reference) {
        for (JsonObject application : applications.values()) {
            JsonObject data = application.getAsJsonObject("applicationDetails").getAsJsonObject("applicationData");
            if (reference.equals(BankServer.string(data, "applicationReferenceNumber"))) {
                return application;
            }
        }
        return null;
    }

    /** Whether the application was submitted: its account opened (an IBAN) or held for review. */
    static boolean submitted(JsonObject application) {
        JsonObject data = application.getAsJsonObject("applicationDetails").getAsJsonObject("applicationData");
        return data.has("accountIBAN") || "Y".equals(BankServer.string(data, "holdFlag"));
    }

    /**
     * Keeps a new retail application for the user id: a reference and parent id of its own, the
     * stage, the main applicant and a copy of the custom data. Returns its applicationData.
     */
    JsonObject addApplication(String userId, String launchingSection, JsonObject mainApplicant, JsonObject custom) {
        JsonObject storedData = new JsonObject();
        storedData.addProperty("applicationReferenceNumber", "APP" + Math.abs(server.newId().hashCode()));
        storedData.addProperty("parentApplicationId", "PAR" + Math.abs(server.newId().hashCode()));
        storedData.addProperty("launchingSection", launchingSection);
        JsonObject details = new JsonObject();
        details.add("applicationData", storedData);
        JsonObject stored = new JsonObject();
        stored.add("applicationDetails", details);
        stored.add("mainApplicant", mainApplicant);
        stored.add("custom", custom.deepCopy());
        applications.put(userId, stored);
        return storedData;
    }

    /** The service goes down (or comes back): the pre-launch check reports it unavailable. */
    public void setApiAvailable(boolean available) {
        data.getAsJsonObject("preLaunch").addProperty("isApiAvailable", available);
    }

    /** The oldest app version the pre-launch check supports, e.g. after a forced upgrade. */
    public void setMinimumAppVersion(String version) {
        data.addProperty("minimumAppVersion", version);
    }

    /** The answer to one of the application's calls, or null when the route is not one of them. */
    MockResponse dispatch(RecordedRequest request, String route, JsonObject body) {
        if (route.equals("POST dp/oauth/token")) {
            return issueToken(request);
        }
        if (route.equals("POST dp/oauth/revoke")) {
            return revoke(request);
        }
        if (route.startsWith("GET cms/")) {
            return cmsPage(route.substring("GET cms/".length()));
        }
        if (!route.startsWith("GET application/lookups/") && !route.equals("GET application/documents")
                && !route.startsWith("GET customer/") && !route.startsWith("GET application/retail/")
                && !route.equals("POST application/ec")) {
            return null;
        }
        DpToken token = token(request);
        if (token == null) {
            return server.error(401, 8001, "Not authorised", "Your access token is not valid.");
        }
        if (route.startsWith("GET application/lookups/")) {
            return lookups(route.substring("GET application/lookups/".length()));
        }
        if (route.equals("GET application/documents")) {
            JsonObject answer = new JsonObject();
            answer.add("applicationDetails", data.getAsJsonArray("applicationDocuments").deepCopy());
            return server.json(200, answer);
        }
        if (route.startsWith("GET application/retail/")) {
            return retailApplication(token, route.substring("GET application/retail/".length()));
        }
        JsonObject customer = token.cardNumber == null ? null
                : data.getAsJsonObject("applicationCustomers").getAsJsonObject(token.cardNumber);
        if (customer == null) {
            return server.error(403, 8002, "Not authorised", "Please log in with your Open24 number.");
        }
        switch (route) {
            case "GET customer/details": return server.json(200, customerDetails(customer));
            case "GET customer/eligibility": return eligibility(customer);
            default: return createEcApplication(token, body);
        }
    }

    /** A token for the provider asked; an Open24 user's token needs that user's live session. */
    private MockResponse issueToken(RecordedRequest request) {
        String provider = request.getRequestUrl().queryParameter("provider");
        DpToken token = new DpToken();
        token.provider = provider;
        if ("DP_AUTH_USER_O24".equals(provider)) {
            BankServer.Session session = server.liveSession(request);
            if (session == null) {
                return server.error(401, 8003, "Not authorised", "Please log in with your Open24 number.");
            }
            token.cardNumber = session.cardNumber;
        } else if (!"DP_AUTH_USER_SYSTEM".equals(provider) && !"DP_AUTH_USER_DEH".equals(provider)) {
            return server.error(400, 8004, "Not authorised", "Unknown auth provider.");
        }
        long lifetime = data.get("tokenLifetimeSeconds").getAsLong();
        token.expiresAt = Instant.now().plusSeconds(lifetime);
        String value = server.newId();
        tokens.put(value, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("access_token", value);
        answer.addProperty("expires_in", lifetime);
        return server.json(200, answer);
    }

    private MockResponse revoke(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || tokens.remove(authorization.substring("Bearer ".length())) == null) {
            return server.error(401, 8001, "Not authorised", "Your access token is not valid.");
        }
        return server.json(200, new JsonObject());
    }

    /** The live token the request carries, or null. */
    DpToken token(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        DpToken token = authorization == null || !authorization.startsWith("Bearer ") ? null
                : tokens.get(authorization.substring("Bearer ".length()));
        return token == null || !Instant.now().isBefore(token.expiresAt) ? null : token;
    }

    private MockResponse cmsPage(String contentId) {
        JsonObject page = data.getAsJsonObject("cmsPages").getAsJsonObject(contentId);
        if (page == null) {
            return server.error(404, 8010, "Content", "No such page.");
        }
        return server.json(200, page.deepCopy());
    }

    /** The codes of one lookup type, in the seed's order: [{codeType, cmCode, codeDescription}]. */
    private MockResponse lookups(String type) {
        JsonObject codes = data.getAsJsonObject("applicationLookups").getAsJsonObject(type);
        if (codes == null) {
            return server.error(404, 8011, "Lookups", "No such lookup type.");
        }
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonElement> code : codes.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("codeType", type);
            item.addProperty("cmCode", code.getKey());
            item.addProperty("codeDescription", code.getValue().getAsString());
            answer.add(item);
        }
        return server.json(200, answer);
    }

    /**
     * The customer on record as the service mesh gives it: data.party with person (its AML
     * compliance id), postal address with contact profile, and branch.
     */
    private static JsonObject customerDetails(JsonObject customer) {
        JsonObject party = new JsonObject();
        party.add("person", customer.getAsJsonObject("person").deepCopy());
        party.add("postalAddress", customer.getAsJsonObject("postalAddress").deepCopy());
        JsonObject branch = new JsonObject();
        branch.addProperty("branchId", customer.get("branchId").getAsString());
        party.add("branch", branch);
        JsonObject inner = new JsonObject();
        inner.add("party", party);
        JsonObject answer = new JsonObject();
        answer.add("data", inner);
        return answer;
    }

    /** Eligible for a current account unless the customer has a hold on record. */
    private MockResponse eligibility(JsonObject customer) {
        boolean eligible = !customer.get("onHold").getAsBoolean();
        JsonObject status = new JsonObject();
        status.addProperty("productEligibilityStatus", String.valueOf(eligible));
        JsonObject answer = new JsonObject();
        answer.add("data", status);
        return server.json(200, answer);
    }

    /** The application kept for the user id; an Open24 user reads only their own. */
    private MockResponse retailApplication(DpToken token, String userId) {
        JsonObject application = applications.get(userId);
        if (application == null || (token.cardNumber != null && !token.cardNumber.equals(userId))) {
            return server.error(404, 8020, "Application", "There is no application to resume.");
        }
        // The bank answers a date of birth in its own form, with no zone (as the seed holds it).
        JsonObject answer = application.deepCopy();
        JsonObject applicant = answer.getAsJsonObject("mainApplicant");
        String born = BankServer.string(applicant, "dateOfBirth");
        if (born != null) {
            applicant.addProperty("dateOfBirth", born.replaceFirst("Z$", ""));
        }
        return server.json(200, answer);
    }

    /**
     * Opens an application for the logged-in existing customer, with the email and contact
     * preferences sent; its ids are new. A customer with an application in progress is refused.
     */
    private MockResponse createEcApplication(DpToken token, JsonObject body) {
        JsonObject applicationData = body.getAsJsonObject("applicationDetails").getAsJsonObject("applicationData");
        JsonObject applicant = applicationData.getAsJsonObject("applicantDetails").getAsJsonObject("mainApplicant");
        if (!token.cardNumber.equals(BankServer.string(applicant, "cifId"))) {
            return server.error(400, 8021, "Application", "The application must be made for the customer logged in.");
        }
        if (applications.containsKey(token.cardNumber)) {
            return server.error(409, 8022, "Application", "You already have an application in progress.");
        }
        JsonObject customer = data.getAsJsonObject("applicationCustomers").getAsJsonObject(token.cardNumber);
        JsonObject ids = new JsonObject();
        for (String key : new String[] {"customerDetailId", "contactEmailListId", "addressDetailId", "contactPhoneListId", "contactDetailId"}) {
            ids.addProperty(key, server.newId());
        }

        JsonObject person = customer.getAsJsonObject("person");
        JsonObject mainApplicant = ids.deepCopy();
        mainApplicant.addProperty("cifId", token.cardNumber);
        mainApplicant.addProperty("emailId", BankServer.string(applicant, "emailId"));
        for (String key : new String[] {"title", "firstName", "middleName", "lastName"}) {
            mainApplicant.add(key, person.get(key));
        }
        JsonObject storedData = addApplication(token.cardNumber, BankServer.string(applicationData, "launchingSection"),
                mainApplicant, applicationData.getAsJsonObject("custom"));

        JsonObject applicantDetails = new JsonObject();
        applicantDetails.add("mainApplicant", ids);
        JsonObject answerData = new JsonObject();
        answerData.add("parentApplicationId", storedData.get("parentApplicationId"));
        answerData.add("applicationReferenceNumber", storedData.get("applicationReferenceNumber"));
        answerData.add("applicantDetails", applicantDetails);
        JsonObject answerDetails = new JsonObject();
        answerDetails.add("applicationData", answerData);
        JsonObject answer = new JsonObject();
        answer.add("applicationDetails", answerDetails);
        return server.json(200, answer);
    }
}
