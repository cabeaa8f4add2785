/*
 * Identity calls are routed by dispatch, which checks the access token and the application
 * reference, then creates that application's Checks on first use with the attempt limits from the
 * identityChecks data and handles each call while holding that Checks object. Selfies are refused
 * until an identity document has passed, and selfie 2 is refused until selfie 1 has passed. The
 * digests of passing documents and photos kept in Checks, plus documentOwners shared across
 * applications, are what later checks compare against. The device call accepts only a token signed
 * with the HMAC key drawn at random when this object is built, so a token from another instance
 * never verifies.
 */
package bank.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The account application's identity checks on the bank server replacement (no part of the app):
 * the proof-of-address document, the identity document and the two selfies arrive as Base64 and
 * are judged from what arrived (file type, a readable image, its size, an image seen before), with
 * limited attempts per application. Two passing selfies make the applicant a customer with an
 * Open24 number and earn a signed selfie token carrying it (uid), which registers the device.
 * Limits come from bank-data.json's identityChecks key.
 */
final class IdentityRoutes {

    private static final String PREFIX = "POST application/";
    private static final String[] ID_TYPES = {"PP", "IPC", "IEDL", "UKDL"};
    private static final String[] TWO_SIDED = {"IPC", "IEDL", "UKDL"};

    private final BankServer server;
    private final ApplicationRoutes applicationRoutes;
    private final JsonObject limits;
    private final Map<String, Checks> checks = new ConcurrentHashMap<>();
    /** The application each identity document image (by its digest) was first shown for. */
    private final Map<String, String> documentOwners = new ConcurrentHashMap<>();
    private final byte[] tokenKey = new byte[32];
    private final SecureRandom random = new SecureRandom();

    /** One application's checks so far. */
    private static final class Checks {
        int addressAttempts;
        int idAttempts;
        int selfieAttempts;
        String idDocumentDigest;
        String idDocumentType;
        String firstSelfieDigest;
        String uid;
    }

    IdentityRoutes(BankServer server, ApplicationRoutes applicationRoutes, JsonObject data) {
        this.server = server;
        this.applicationRoutes = applicationRoutes;
        this.limits = data.getAsJsonObject("identityChecks");
        random.nextBytes(tokenKey);
    }

    /** The answer to an identity call (POST application/{ref}/identity/...), or null for other routes. */
    MockResponse dispatch(RecordedRequest request, String route, JsonObject body) {
        if (!route.startsWith(PREFIX) || !route.contains("/identity/")) {
            return null;
        }
        if (applicationRoutes.token(request) == null) {
            return server.error(401, 8001, "Not authorised", "Your access token is not valid.");
        }
        String reference = route.substring(PREFIX.length(), route.indexOf("/identity/"));
        String check = route.substring(route.indexOf("/identity/") + "/identity/".length());
        if (applicationRoutes.application(reference) == null) {
            return server.error(404, 8030, "Application", "There is no such application.");
        }
        Checks state = checks.computeIfAbsent(reference, key -> {
            Checks fresh = new Checks();
            fresh.addressAttempts = limits.get("addressAttempts").getAsInt();
            fresh.idAttempts = limits.get("idAttempts").getAsInt();
            fresh.selfieAttempts = limits.get("selfieAttempts").getAsInt();
            return fresh;
        });
        synchronized (state) {
            switch (check) {
                case "address": return address(state, body);
                case "document": return idDocument(reference, state, body);
                case "selfie": return selfie(reference, state, body);
                case "device": return device(reference, state, body);
                default: return server.error(404, 9404, "Not found", "No such call: " + route);
            }
        }
    }

    /** SUCCESS for a readable document of the stated type; a photo too small to read goes to a person. */
    private MockResponse address(Checks state, JsonObject body) {
        byte[] file = decode(BankServer.string(body, "image"));
        String type = BankServer.string(body, "imageType");
        String code;
        boolean refer = false;
        if (state.addressAttempts == 0) {
            code = "FAIL_MAX_ATTEMPTS";
        } else if ("PDF".equals(type) ? !isPdf(file) : image(file) == null) {
            code = "FAIL_CODE_ADDRESS_DOCUMENT_INVALID";
            state.addressAttempts--;
        } else if (!"PDF".equals(type) && !readable(image(file))) {
            code = "FAIL_CODE_ADDRESS_DOCUMENT_MATCH";
            refer = true;
        } else {
            code = "SUCCESS";
        }
        JsonObject verification = new JsonObject();
        verification.addProperty("verificationResponseCode", code);
        JsonObject document = new JsonObject();
        document.add("partyAddressVerification", verification);
        JsonObject data = new JsonObject();
        data.addProperty("attemptsLeft", String.valueOf(state.addressAttempts));
        data.addProperty("referAddressToAML", refer);
        data.add("proofOfAddressDocument", document);
        return answer(data);
    }

    /** SUCCESS for a readable image of a known document type (both sides when it has two). */
    private MockResponse idDocument(String reference, Checks state, JsonObject body) {
        String type = BankServer.string(body, "documentType");
        byte[] front = decode(BankServer.string(body, "front"));
        byte[] back = decode(BankServer.string(body, "back"));
        String digest = front.length == 0 ? null : digest(front);
        String owner = digest == null ? null : documentOwners.putIfAbsent(digest, reference);
        String code;
        if (state.idAttempts == 0) {
            code = "FAIL_MAX_ATTEMPTS";
        } else if (!contains(ID_TYPES, type) || image(front) == null
                || (contains(TWO_SIDED, type) && image(back) == null)) {
            code = "FAIL_NOT_ID_DOC";
        } else if (owner != null && !owner.equals(reference)) {
            code = "FAIL_POTENTIAL_FRAUDALENT";
        } else if (!readable(image(front))) {
            code = "FAIL_ID_OCR";
        } else {
            code = "SUCCESS";
            state.idDocumentDigest = digest;
            state.idDocumentType = type;
        }
        if (!code.equals("SUCCESS") && !code.equals("FAIL_MAX_ATTEMPTS")) {
            state.idAttempts--;
        }
        JsonObject verification = new JsonObject();
        verification.addProperty("verificationResponseCode", code);
        JsonObject data = new JsonObject();
        data.add("partyIdentityVerification", verification);
        data.addProperty("attemptsLeft", state.idAttempts);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        if (code.equals("SUCCESS")) {
            String country = "UKDL".equals(type) ? "GBR" : "IRL";
            answer.addProperty("nationality", country);
            answer.addProperty("birthPlace", country);
        }
        return server.json(200, answer);
    }

    /**
     * Selfie 1 then selfie 2: each must be a readable photo that is not the identity document
     * itself, and the second must not repeat the first. After the second the applicant gets an
     * Open24 number and the selfie token.
     */
    private MockResponse selfie(String reference, Checks state, JsonObject body) {
        byte[] photo = decode(BankServer.string(body, "image"));
        int counter = body.has("requestCounter") ? body.get("requestCounter").getAsInt() : 0;
        String digest = photo.length == 0 ? null : digest(photo);
        String code;
        if (state.idDocumentDigest == null || (counter == 2 && state.firstSelfieDigest == null)
                || (counter != 1 && counter != 2)) {
            code = "FAIL_AUTH_TOKEN_INVALID";
        } else if (state.selfieAttempts == 0) {
            code = "FAIL_MAX_ATTEMPTS";
        } else if (image(photo) == null || !readable(image(photo)) || digest.equals(state.idDocumentDigest)
                || (counter == 2 && digest.equals(state.firstSelfieDigest))) {
            code = "FAIL_SELFIE_MATCH";
            state.selfieAttempts--;
        } else {
            code = "SUCCESS";
            if (counter == 1) {
                state.firstSelfieDigest = digest;
            }
        }
        JsonObject processing = new JsonObject();
        processing.addProperty(counter == 2 ? "selfie2ResponseCode" : "selfie1ResponseCode", code);
        JsonObject data = new JsonObject();
        data.add("selfieProcessingForIdVerification", processing);
        data.addProperty("selfieAttemptsLeft", String.valueOf(state.selfieAttempts));
        if (counter == 2 && code.equals("SUCCESS")) {
            if (state.uid == null) {
                state.uid = server.addCustomer(reference);
            }
            data.addProperty("idSelfieAuthorizationToken", selfieToken(reference, state.uid));
        }
        return answer(data);
    }

    /** Registers the device for the customer the selfie token names (the token must be this server's). */
    private MockResponse device(String reference, Checks state, JsonObject body) {
        JsonObject claims = verifiedClaims(BankServer.string(body, "token"));
        if (claims == null || !reference.equals(claims.get("ref").getAsString())
                || !claims.get("uid").getAsString().equals(state.uid)) {
            return server.error(401, 8102, "Not authorised", "Your selfie token is not valid.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("returnCode", "SUCCESS");
        data.addProperty("uid", state.uid);
        return answer(data);
    }

    private String selfieToken(String reference, String uid) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", uid);
        claims.addProperty("ref", reference);
        claims.addProperty("exp", Instant.now().plusSeconds(limits.get("selfieTokenSeconds").getAsLong()).getEpochSecond());
        String unsigned = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + base64Url(sign(unsigned));
    }

    /** The token's claims when this server signed it and it has not expired, else null. */
    private JsonObject verifiedClaims(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(base64Url(sign(parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        JsonObject claims = com.google.gson.JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return Instant.now().getEpochSecond() < claims.get("exp").getAsLong() ? claims : null;
    }

    private byte[] sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private MockResponse answer(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return server.json(200, answer);
    }

    /** A photo the checks can read: its longer side reaches the minimum. */
    private boolean readable(BufferedImage image) {
        return image != null && Math.max(image.getWidth(), image.getHeight()) >= limits.get("minimumImageSide").getAsInt();
    }

    private static BufferedImage image(byte[] file) {
        if (file.length < 3 || file[0] != (byte) 0xFF || file[1] != (byte) 0xD8 || file[2] != (byte) 0xFF) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isPdf(byte[] file) {
        return new String(file, 0, Math.min(file.length, 5), StandardCharsets.US_ASCII).equals("%PDF-");
    }

    private static byte[] decode(String base64) {
        if (base64 == null) {
            return new byte[0];
        }
        try {
            return Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static String digest(byte[] bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean contains(String[] values, String value) {
        for (String candidate : values) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
