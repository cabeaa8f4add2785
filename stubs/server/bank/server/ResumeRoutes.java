package bank.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * The account application's resume calls on the bank server replacement (no part of the app): an
 * applicant logs in to their application by mobile number and PAN, and proves it with a one-time
 * code sent by SMS; the code runs out, wrong codes and resends are limited; a forgotten PAN is
 * reset the same way; a new applicant's mobile number gets a code too, and the right code makes
 * that applicant's application, which they resume by the PAN they sent. Applicants are seeded from
 * bank-data.json's "resumeApplicants" (their applications are under "applications"); the texts
 * sent are kept as an outbox the tests read, as the applicant reads their phone.
 */
public final class ResumeRoutes {

    static final long CODE_LIFETIME_SECONDS = 300;
    static final int MAX_CODE_ATTEMPTS = 3;
    static final int MAX_RESENDS = 3;
    static final int MAX_PAN_ATTEMPTS = 3;

    private final BankServer server;
    private final ApplicationRoutes applications;
    private final SecureRandom random = new SecureRandom();
    /** Applicants by customer id: countryCode, mobileNumber, pan, and optional locked / submitted flags. */
    private final Map<String, JsonObject> applicants = new ConcurrentHashMap<>();
    /** Codes in force by purpose and whose they are ("login:RA1001", "register:353861234567"). */
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> wrongPans = new ConcurrentHashMap<>();
    private final Set<String> panResetsAllowed = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> outbox = new ConcurrentHashMap<>();

    /** A one-time code: its digits, until when it holds, the wrong tries and resends so far. */
    private static final class Code {
        String number;
        String value;
        Instant expiresAt;
        int attempts;
        int resends;
    }

    ResumeRoutes(BankServer server, ApplicationRoutes applications, JsonObject data) {
        this.server = server;
        this.applications = applications;
        for (JsonElement applicant : data.getAsJsonArray("resumeApplicants")) {
            JsonObject copy = applicant.getAsJsonObject().deepCopy();
            applicants.put(copy.get("customerId").getAsString(), copy);
        }
    }

    /** The digits of the last code texted to the number (country code and number), or null. */
    public String lastCode(String number) {
        List<String> texts = outbox.get(number);
        return texts == null || texts.isEmpty() ? null : texts.get(texts.size() - 1).replaceAll("\\D", "");
    }

    /** How many texts went to the number (country code and number). */
    public int textsSent(String number) {
        List<String> texts = outbox.get(number);
        return texts == null ? 0 : texts.size();
    }

    /** Lets every code sent so far run out, as time passing would. */
    public void expireCodes() {
        for (Code code : codes.values()) {
            code.expiresAt = Instant.now().minusSeconds(1);
        }
    }

    /** The answer to one of the resume calls, or null when the route is not one of them. */
    MockResponse dispatch(String route, JsonObject body) {
        switch (route) {
            case "POST application/login": return login(body);
            case "POST application/login/otp/resend": return resend("login:" + BankServer.string(body, "customerId"));
            case "POST application/login/otp/validate":
                return validate("login:" + BankServer.string(body, "customerId"), BankServer.string(body, "otp"));
            case "POST application/pan/reset": return requestPanReset(body);
            case "POST application/pan/reset/otp/resend": return resend("reset:" + BankServer.string(body, "customerId"));
            case "POST application/pan/reset/otp/validate": return validatePanReset(body);
            case "POST application/pan": return resetPan(body);
            case "POST application/otp": return register(body);
            case "POST application/otp/resend": return resend("register:" + registerNumber(body));
            default:
                if (route.startsWith("POST application/otp/") && route.endsWith("/validate")) {
                    String otp = route.substring("POST application/otp/".length(), route.length() - "/validate".length());
                    MockResponse answer = validate("register:" + registerNumber(body), otp);
                    return answer.getStatus().contains(" 200 ") ? registered(body) : answer;
                }
                return null;
        }
    }

    /** The applicant with this mobile number and PAN; the code goes to that number. */
    private MockResponse login(JsonObject body) {
        JsonObject applicant = byMobile(body);
        if (applicant == null) {
            return finError(400, "24032", "The mobile number or PAN you entered is incorrect.");
        }
        String customerId = applicant.get("customerId").getAsString();
        MockResponse refused = refusal(applicant, "32012", "Your application is locked. Please call us on 0818 500 121.");
        if (refused != null) {
            return refused;
        }
        if (wrongPans.getOrDefault(customerId, 0) >= MAX_PAN_ATTEMPTS) {
            return finError(400, "106803", "You have entered an incorrect PAN too many times. Reset your PAN to continue.");
        }
        if (!applicant.get("pan").getAsString().equals(BankServer.string(body, "pan"))) {
            int wrong = wrongPans.merge(customerId, 1, Integer::sum);
            return wrong >= MAX_PAN_ATTEMPTS
                    ? finError(400, "106803", "You have entered an incorrect PAN too many times. Reset your PAN to continue.")
                    : finError(400, "24032", "The mobile number or PAN you entered is incorrect.");
        }
        wrongPans.remove(customerId);
        return sent("login:" + customerId, applicant);
    }

    private MockResponse requestPanReset(JsonObject body) {
        JsonObject applicant = byMobile(body);
        if (applicant == null) {
            return finError(400, "102327", "We cannot reset a PAN for this mobile number. Please call us on 0818 500 121.");
        }
        MockResponse refused = refusal(applicant, "102327", "Your PAN cannot be reset. Please call us on 0818 500 121.");
        return refused != null ? refused : sent("reset:" + applicant.get("customerId").getAsString(), applicant);
    }

    private MockResponse validatePanReset(JsonObject body) {
        String customerId = BankServer.string(body, "customerId");
        MockResponse answer = validate("reset:" + customerId, BankServer.string(body, "otp"));
        if (answer.getStatus().contains(" 200 ")) {
            panResetsAllowed.add(customerId);
        }
        return answer;
    }

    /** The new PAN, entered twice, for an applicant whose reset code was accepted. */
    private MockResponse resetPan(JsonObject body) {
        String customerId = BankServer.string(body, "customerId");
        JsonObject applicant = customerId == null ? null : applicants.get(customerId);
        if (applicant == null || !panResetsAllowed.contains(customerId)) {
            return finError(400, "102327", "Your PAN cannot be reset. Please start again.");
        }
        String pan = BankServer.string(body, "pan");
        if (pan == null || !pan.matches("\\d{6}") || !pan.equals(BankServer.string(body, "confirmPan"))) {
            return finError(400, "2", "The PANs you entered do not match.");
        }
        if (pan.equals(applicant.get("pan").getAsString())) {
            return finError(400, "107302", "Your new PAN must be different from your previous PAN.");
        }
        applicant.addProperty("pan", pan);
        panResetsAllowed.remove(customerId);
        wrongPans.remove(customerId);
        return server.json(200, new JsonObject());
    }

    /** A new applicant's number gets a code, unless an application was already made with it. */
    private MockResponse register(JsonObject body) {
        String number = registerNumber(body);
        if (number == null) {
            return finError(400, "2", "A mobile number is needed.");
        }
        String pan = BankServer.string(body, "secondaryReference");
        if (pan == null || !pan.matches("\\d{6}")) {
            return finError(400, "2", "A PAN of six digits is needed.");
        }
        for (JsonObject applicant : applicants.values()) {
            if (number.equals(numberOf(applicant))) {
                return finError(503, "77073", "An application was already made with this mobile number.");
            }
        }
        Code code = newCode(number);
        codes.put("register:" + number, code);
        text(code);
        return server.json(200, new JsonObject());
    }

    /**
     * A new applicant whose code was right: their retail application, made from the applicant and
     * custom data sent, at the identity stage, and their PAN kept to resume it with. The answer
     * names the user and the application made.
     */
    private MockResponse registered(JsonObject body) {
        JsonObject sent = body.getAsJsonObject("applicant");
        String customerId = "RA" + Math.abs(server.newId().hashCode());
        JsonObject applicant = new JsonObject();
        applicant.addProperty("customerId", customerId);
        applicant.addProperty("countryCode", BankServer.string(sent, "countryCode"));
        applicant.addProperty("mobileNumber", BankServer.string(sent, "phoneNumber").replaceFirst("^0+", ""));
        applicant.addProperty("pan", BankServer.string(body, "secondaryReference"));
        applicants.put(customerId, applicant);

        JsonObject custom = body.has("custom") ? body.getAsJsonObject("custom") : new JsonObject();
        JsonObject storedData = applications.addApplication(customerId, "IDENTITY", sent.deepCopy(), custom);
        for (String check : new String[] {"selfieVerifyAttemptOver", "addressVerifyAttemptOver", "idVerifyAttemptOver"}) {
            storedData.addProperty(check, "N");
        }

        JsonObject applicantDetails = new JsonObject();
        applicantDetails.add("mainApplicant", sent.deepCopy());
        JsonObject answerData = new JsonObject();
        answerData.add("applicantDetails", applicantDetails);
        answerData.add("custom", custom.deepCopy());
        answerData.add("parentApplicationId", storedData.get("parentApplicationId"));
        JsonObject answerDetails = new JsonObject();
        answerDetails.add("applicationData", answerData);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("loginUserId", customerId);
        JsonObject answer = new JsonObject();
        answer.add("userInfo", userInfo);
        answer.add("applicationDetails", answerDetails);
        return server.json(200, answer);
    }

    private MockResponse resend(String key) {
        Code code = codes.get(key);
        if (code == null) {
            return finError(400, "105412", "Your code has expired. Please start again.");
        }
        if (code.resends >= MAX_RESENDS) {
            return finError(400, "110420", "You have asked for a new code too many times. Please call us on 0818 500 121.");
        }
        Code next = newCode(code.number);
        next.resends = code.resends + 1;
        codes.put(key, next);
        text(next);
        return server.json(200, new JsonObject());
    }

    private MockResponse validate(String key, String otp) {
        Code code = codes.get(key);
        if (code == null || Instant.now().isAfter(code.expiresAt)) {
            return finError(400, "105412", "Your code has expired. Please ask for a new one.");
        }
        if (code.attempts >= MAX_CODE_ATTEMPTS) {
            return finError(400, "77053", "You have entered an incorrect code too many times. Please call us on 0818 500 121.");
        }
        if (!code.value.equals(otp)) {
            code.attempts++;
            return code.attempts >= MAX_CODE_ATTEMPTS
                    ? finError(400, "77053", "You have entered an incorrect code too many times. Please call us on 0818 500 121.")
                    : finError(400, "107889", "The code you entered is incorrect.");
        }
        codes.remove(key);
        return server.json(200, new JsonObject());
    }

    /** Refuses an applicant whose application was submitted (opened or held for review), or who is locked. */
    private MockResponse refusal(JsonObject applicant, String lockedCode, String lockedMessage) {
        JsonObject application = applications.applications.get(applicant.get("customerId").getAsString());
        if (application != null && ApplicationRoutes.submitted(application)
                || applicant.has("submitted") && applicant.get("submitted").getAsBoolean()) {
            return finError(400, "21015", "Your application has already been submitted.");
        }
        if (applicant.has("locked") && applicant.get("locked").getAsBoolean()) {
            return finError(400, lockedCode, lockedMessage);
        }
        return null;
    }

    private MockResponse sent(String key, JsonObject applicant) {
        Code code = newCode(numberOf(applicant));
        codes.put(key, code);
        text(code);
        String mobile = applicant.get("mobileNumber").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("customerId", applicant.get("customerId").getAsString());
        answer.addProperty("mobileRedacted", "+" + applicant.get("countryCode").getAsString() + " "
                + "*".repeat(Math.max(0, mobile.length() - 4)) + mobile.substring(Math.max(0, mobile.length() - 4)));
        return server.json(200, answer);
    }

    private JsonObject byMobile(JsonObject body) {
        String number = BankServer.string(body, "countryCode") + BankServer.string(body, "mobileNumber");
        for (JsonObject applicant : applicants.values()) {
            if (number.equals(numberOf(applicant))) {
                return applicant;
            }
        }
        return null;
    }

    private static String numberOf(JsonObject applicant) {
        return applicant.get("countryCode").getAsString() + applicant.get("mobileNumber").getAsString();
    }

    /** A new applicant's full number, from the register request's applicant. */
    private static String registerNumber(JsonObject body) {
        JsonObject applicant = body.has("applicant") ? body.getAsJsonObject("applicant") : null;
        String phone = applicant == null ? null : BankServer.string(applicant, "phoneNumber");
        return phone == null ? null : BankServer.string(applicant, "countryCode") + phone.replaceFirst("^0+", "");
    }

    private Code newCode(String number) {
        Code code = new Code();
        code.number = number;
        code.value = String.format("%06d", random.nextInt(1_000_000));
        code.expiresAt = Instant.now().plusSeconds(CODE_LIFETIME_SECONDS);
        return code;
    }

    private void text(Code code) {
        outbox.computeIfAbsent(code.number, key -> new ArrayList<>()).add("Your code is " + code.value);
    }

    /** The application backend's error body: a status with one message carrying the code. */
    private MockResponse finError(int status, String messageCode, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("messageCode", messageCode);
        message.addProperty("messageDesc", text);
        message.addProperty("messageAddlnInfo", text);
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject finStatus = new JsonObject();
        finStatus.add("message", messages);
        JsonObject answer = new JsonObject();
        answer.add("status", finStatus);
        return server.json(status, answer);
    }
}
