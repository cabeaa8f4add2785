package bank.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The bank server replacement's calls for the applicant's details (no part of the app): the
 * address service (suggestions for text typed, the address of an Eircode from bank-data.json's
 * applicationAddresses, 422 for an Eircode it does not know), the update of an application's
 * main applicant, and its submission, which opens the account: an IBAN and an Open24 number, or
 * a hold for review when the applicant declares a tax residence outside Ireland.
 */
final class ApplicantRoutes {

    private final BankServer server;
    private final ApplicationRoutes applications;
    private final JsonArray addresses;
    private final SecureRandom random = new SecureRandom();

    ApplicantRoutes(BankServer server, ApplicationRoutes applications, JsonObject data) {
        this.server = server;
        this.applications = applications;
        this.addresses = data.getAsJsonArray("applicationAddresses");
    }

    /** The answer to one of these calls, or null when the route is not one of them. */
    MockResponse dispatch(RecordedRequest request, String route, JsonObject body) {
        boolean applicant = route.startsWith("PUT application/") && route.endsWith("/applicant");
        boolean submit = route.startsWith("POST application/") && route.endsWith("/submit");
        if (!applicant && !submit && !route.equals("POST address/lookup") && !route.equals("POST address/autocomplete")) {
            return null;
        }
        if (applications.token(request) == null) {
            return server.error(401, 8001, "Not authorised", "Your access token is not valid.");
        }
        switch (route) {
            case "POST address/lookup": return lookup(body);
            case "POST address/autocomplete": return autocomplete(body);
            default:
                String reference = route.substring(route.indexOf('/') + 1, route.lastIndexOf('/'));
                JsonObject application = applications.application(reference);
                if (application == null) {
                    return server.error(404, 8030, "Application", "There is no such application.");
                }
                return applicant ? updateApplicant(application, body) : submit(application);
        }
    }

    private static String eircode(String text) {
        return text == null ? "" : text.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    /** The address with the Eircode sent as pincode: {data: {postalAddress}}, or 422 {errorCode, errorMessage}. */
    private MockResponse lookup(JsonObject body) {
        String wanted = eircode(BankServer.string(body, "pincode"));
        for (JsonElement address : addresses) {
            if (!wanted.isEmpty() && wanted.equals(eircode(BankServer.string(address.getAsJsonObject(), "eircode")))) {
                JsonObject data = new JsonObject();
                data.add("postalAddress", address.deepCopy());
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return server.json(200, answer);
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", "ADDRESS_NOT_FOUND");
        error.addProperty("errorMessage", "We could not find an address for this Eircode. Please check it and try again.");
        return server.json(422, error);
    }

    /** The addresses whose lines or Eircode hold the text typed (any case, spaces ignored). */
    private MockResponse autocomplete(JsonObject body) {
        String text = eircode(BankServer.string(body, "address"));
        JsonArray found = new JsonArray();
        for (JsonElement address : addresses) {
            StringBuilder all = new StringBuilder();
            for (Map.Entry<String, JsonElement> part : address.getAsJsonObject().entrySet()) {
                all.append(part.getValue().getAsString());
            }
            if (!text.isEmpty() && eircode(all.toString()).contains(text)) {
                found.add(address.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionId", server.newId());
        answer.add("addresses", found);
        return server.json(200, answer);
    }

    /** Keeps the applicant, custom data and stage sent; a submitted application takes no changes. */
    private MockResponse updateApplicant(JsonObject application, JsonObject body) {
        JsonObject data = application.getAsJsonObject("applicationDetails").getAsJsonObject("applicationData");
        if (data.has("accountIBAN")) {
            return server.error(409, 8031, "Application", "This application has already been submitted.");
        }
        if (body.has("applicant")) application.add("mainApplicant", body.get("applicant").deepCopy());
        if (body.has("custom")) application.add("custom", body.get("custom").deepCopy());
        if (body.has("launchingSection")) data.add("launchingSection", body.get("launchingSection"));
        JsonObject answer = new JsonObject();
        answer.add("mainApplicant", application.get("mainApplicant").deepCopy());
        return server.json(200, answer);
    }

    /**
     * Opens the account of a complete application: an Irish IBAN with its check digits and an
     * Open24 number; held for review (no numbers) when a tax residence outside Ireland is declared.
     */
    private MockResponse submit(JsonObject application) {
        JsonObject data = application.getAsJsonObject("applicationDetails").getAsJsonObject("applicationData");
        JsonObject applicant = application.has("mainApplicant") ? application.getAsJsonObject("mainApplicant") : new JsonObject();
        JsonObject custom = application.has("custom") ? application.getAsJsonObject("custom") : new JsonObject();
        JsonObject applicantData = custom.has("applicantData") ? custom.getAsJsonObject("applicantData") : new JsonObject();
        for (String key : new String[] {"firstName", "lastName", "dateOfBirth", "emailId", "homeAddress"}) {
            if (!applicant.has(key) || applicant.get(key).isJsonNull()) {
                return server.error(400, 8032, "Application", "The application is not complete.");
            }
        }
        if (!"Y".equals(BankServer.string(applicantData, "termsNConditions"))) {
            return server.error(400, 8033, "Application", "The terms and conditions have not been accepted.");
        }
        if (ApplicationRoutes.submitted(application)) {
            return server.error(409, 8031, "Application", "This application has already been submitted.");
        }
        boolean hold = "Y".equals(BankServer.string(applicantData, "usCitizen"))
                || "Y".equals(BankServer.string(applicantData, "nonIrishresident"));
        data.addProperty("holdFlag", hold ? "Y" : "N");
        if (!hold) {
            data.addProperty("accountIBAN", iban("PTSB", "990601", String.format("%08d", random.nextInt(100_000_000))));
            data.addProperty("open24Number1", String.format("%010d", Math.abs(random.nextLong() % 10_000_000_000L)));
        }
        JsonObject answerData = data.deepCopy();
        JsonObject details = new JsonObject();
        details.add("applicationData", answerData);
        JsonObject answer = new JsonObject();
        answer.add("applicationDetails", details);
        return server.json(200, answer);
    }

    /** An Irish IBAN: IE, the ISO 7064 mod 97 check digits, bank code, sort code, account. */
    static String iban(String bank, String sortCode, String account) {
        String bban = bank + sortCode + account;
        StringBuilder digits = new StringBuilder();
        for (char c : (bban + "IE00").toCharArray()) {
            digits.append(Character.isDigit(c) ? String.valueOf(c) : String.valueOf(c - 'A' + 10));
        }
        int check = 98 - new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue();
        return String.format("IE%02d%s", check, bban);
    }
}
