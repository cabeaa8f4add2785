package bank.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The payment calls on the bank server replacement (no part of the app): transfers between the
 * user's accounts and to payees, bills, top-ups, emergency cash, international and Visa mobile
 * money payments move money out of (or between) the accounts in bank-data.json, and refuse an
 * amount over the balance. Payees, bills and standing orders (bank-data.json's "payments", by card
 * number) are added (a bill payee also deleted) only with the 6-digit code the bank texts to the user's mobile: the code is
 * kept here (sentCode) as the SMS would carry it; three wrong codes end the attempt.
 */
public final class PaymentsRoutes {

    private static final int CODE_TRIES = 3;

    private final BankServer server;
    private final JsonObject payments;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger references = new AtomicInteger(1000);
    /** The code texted to each user (by card number) and the wrong tries so far. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Integer> wrongTries = new ConcurrentHashMap<>();
    /** Visa mobile money payments waiting for their code, by card number. */
    private final Map<String, JsonObject> vppPayments = new ConcurrentHashMap<>();

    PaymentsRoutes(BankServer server, JsonObject data) {
        this.server = server;
        this.payments = data.getAsJsonObject("payments");
    }

    /** The 6-digit code last texted to the user with this card number, null when none waits. */
    public String sentCode(String cardNumber) {
        return codes.get(cardNumber);
    }

    /** The balance of an account (by its number) as the bank holds it now. */
    public BigDecimal balance(String accountNumber) {
        for (JsonObject user : server.users.values()) {
            JsonObject account = account(user, accountNumber);
            if (account != null) {
                return account.get("balance").getAsBigDecimal();
            }
        }
        return null;
    }

    /** The answer to one of the payment calls, or null when the route is not one of them. */
    MockResponse dispatch(RecordedRequest request, String route, JsonObject body) {
        switch (route) {
            case "POST transfers/internal":
            case "POST transfers/thirdparty":
            case "POST transfers/international":
            case "GET payees":
            case "GET payees/international":
            case "POST payees":
            case "GET bills":
            case "POST bills":
            case "POST bills/pay":
            case "POST bills/delete":
            case "GET standingorders":
            case "POST standingorders":
            case "POST topup":
            case "POST emergencycash":
            case "POST vpp/payments":
            case "POST vpp/payments/confirm":
                break;
            default:
                return null;
        }
        BankServer.Session session = server.liveSession(request);
        if (session == null) {
            return server.error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = java.time.Instant.now();
        String cardNumber = session.cardNumber;
        JsonObject user = server.users.get(cardNumber);
        JsonObject mine = payments.has(cardNumber) ? payments.getAsJsonObject(cardNumber) : newPayments(cardNumber);
        switch (route) {
            case "POST transfers/internal": {
                JsonObject to = account(user, BankServer.string(body, "toAccount"));
                if (to == null || to.get("accountNumber").getAsString().equals(BankServer.string(body, "fromAccount"))) {
                    return server.error(400, 6302, "Transfer failed", "Choose another of your accounts to transfer to.");
                }
                return pay(user, body, to, "reference");
            }
            case "POST transfers/thirdparty":
                if (byId(mine.getAsJsonArray("payees"), BankServer.string(body, "payeeId")) == null) {
                    return server.error(400, 6303, "Payment failed", "This payee is not one of yours.");
                }
                return pay(user, body, null, "reference");
            case "POST transfers/international":
                if (byId(mine.getAsJsonArray("internationalPayees"), BankServer.string(body, "payeeId")) == null) {
                    return server.error(400, 6303, "Payment failed", "This payee is not one of yours.");
                }
                return pay(user, body, null, "reference");
            case "POST bills/pay":
                if (byId(mine.getAsJsonArray("bills"), BankServer.string(body, "billId")) == null) {
                    return server.error(400, 6304, "Payment failed", "This bill is not one of yours.");
                }
                return pay(user, body, null, "reference");
            case "POST topup":
                return pay(user, body, null, "data");
            case "POST emergencycash": {
                MockResponse paid = pay(user, body, null, "reference");
                if (paid.getStatus().contains(" 200")) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("messageText", "The cash can be collected at any of our ATMs with the code texted to "
                            + BankServer.string(body, "mobileNumber") + " within 24 hours.");
                    return server.json(200, answer);
                }
                return paid;
            }
            case "GET payees":
                return server.json(200, mine.getAsJsonArray("payees").deepCopy());
            case "GET payees/international":
                return server.json(200, mine.getAsJsonArray("internationalPayees").deepCopy());
            case "GET bills":
                return server.json(200, mine.getAsJsonArray("bills").deepCopy());
            case "POST bills/delete": {
                JsonObject bill = byId(mine.getAsJsonArray("bills"), BankServer.string(body, "id"));
                if (bill == null) {
                    return server.error(400, 6304, "Bill payee", "This bill is not one of yours.");
                }
                mine.getAsJsonArray("bills").remove(bill);
                JsonObject answer = new JsonObject();
                answer.addProperty("data", bill.get("name").getAsString());
                return server.json(200, answer);
            }
            case "GET standingorders":
                return server.json(200, mine.getAsJsonArray("standingOrders").deepCopy());
            case "POST payees":
            case "POST bills":
            case "POST standingorders": {
                MockResponse refused = checkCode(user, body);
                return refused != null ? refused : add(route, user, mine, body);
            }
            case "POST vpp/payments":
                return startVpp(user, body);
            default:
                return confirmVpp(user, request.getHeader("X-Vpp-Code"));
        }
    }

    /**
     * Takes the amount from the body's fromAccount (one of the user's current or deposit accounts,
     * or for Visa mobile money their Visa card) and pays it into to (one of the bank's accounts) or
     * out of the bank. The answer holds the payment's reference under referenceKey.
     */
    private MockResponse pay(JsonObject user, JsonObject body, JsonObject to, String referenceKey) {
        JsonObject from = account(user, BankServer.string(body, "fromAccount"));
        if (from == null || !"ACTIVE".equals(from.get("accountType").getAsString())) {
            return server.error(400, 6305, "Payment failed", "Choose one of your accounts to pay from.");
        }
        BigDecimal amount = amount(body);
        if (amount == null) {
            return server.error(400, 6306, "Payment failed", "Enter an amount above zero.");
        }
        BigDecimal balance = from.get("balance").getAsBigDecimal();
        if (amount.compareTo(balance) > 0) {
            return server.error(400, 6301, "Payment failed", "The amount is more than the balance of the account you pay from.");
        }
        from.addProperty("balance", balance.subtract(amount).toPlainString());
        if (to != null) {
            to.addProperty("balance", to.get("balance").getAsBigDecimal().add(amount).toPlainString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(referenceKey, "PT" + references.incrementAndGet());
        return server.json(200, answer);
    }

    /**
     * Null when the body carries the code last texted to the user (which is then used up). Else
     * the refusal: without a code (or none texted yet) a new code is texted; a wrong code may be
     * tried again, until the third wrong one ends the attempt.
     */
    private MockResponse checkCode(JsonObject user, JsonObject body) {
        String cardNumber = user.get("cardNumber").getAsString();
        String code = BankServer.string(body, "code");
        String sent = codes.get(cardNumber);
        if (code == null || code.isEmpty() || sent == null) {
            codes.put(cardNumber, String.format("%06d", random.nextInt(1_000_000)));
            wrongTries.put(cardNumber, 0);
            String mobile = user.get("mobileNumber").getAsString();
            return server.error(400, 6476, "Enter your code",
                    "We sent a 6-digit code to your mobile ending " + mobile.substring(mobile.length() - 4) + ".");
        }
        if (!sent.equals(code)) {
            int tries = wrongTries.merge(cardNumber, 1, Integer::sum);
            if (tries >= CODE_TRIES) {
                codes.remove(cardNumber);
                return server.error(400, 6495, "Not confirmed", "You entered a wrong code too often. Please start again.");
            }
            return server.error(400, 6476, "Wrong code", "The code you entered is not right. Please try again.");
        }
        codes.remove(cardNumber);
        return null;
    }

    /** Adds the payee, bill or standing order of the body; the answer names what was added. */
    private MockResponse add(String route, JsonObject user, JsonObject mine, JsonObject body) {
        JsonObject entry = new JsonObject();
        String id = Long.toHexString(random.nextLong());
        entry.addProperty("id", id);
        String added;
        if (route.equals("POST payees")) {
            String iban = BankServer.string(body, "iban");
            String name = BankServer.string(body, "name");
            if (name == null || name.trim().isEmpty() || iban == null || !iban.replace(" ", "").matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{8,30}")) {
                return server.error(400, 6307, "Payee not added", "Enter the payee's name and a valid IBAN.");
            }
            iban = iban.replace(" ", "");
            entry.addProperty("name", name.trim());
            entry.addProperty("iban", iban);
            entry.addProperty("bic", BankServer.string(body, "bic"));
            entry.addProperty("maskedAccount", name.trim() + " ~" + iban.substring(iban.length() - 4));
            mine.getAsJsonArray("payees").add(entry);
            added = name.trim();
        } else if (route.equals("POST bills")) {
            entry.addProperty("name", BankServer.string(body, "billerName"));
            entry.addProperty("reference", BankServer.string(body, "reference"));
            mine.getAsJsonArray("bills").add(entry);
            added = BankServer.string(body, "billerName");
        } else {
            JsonObject payee = byId(mine.getAsJsonArray("payees"), BankServer.string(body, "payeeId"));
            if (payee == null || account(user, BankServer.string(body, "fromAccount")) == null || amount(body) == null) {
                return server.error(400, 6308, "Standing order not set up", "Choose one of your accounts, a payee and an amount.");
            }
            entry.addProperty("fromAccount", BankServer.string(body, "fromAccount"));
            entry.addProperty("payeeName", payee.get("name").getAsString());
            entry.addProperty("amount", amount(body).toPlainString());
            entry.addProperty("frequency", BankServer.string(body, "frequency"));
            entry.addProperty("startDate", BankServer.string(body, "startDate"));
            mine.getAsJsonArray("standingOrders").add(entry);
            added = payee.get("name").getAsString();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("data", added);
        return server.json(200, answer);
    }

    /** Visa mobile money, step one: the payment waits for the last four digits of the paying Visa card. */
    private MockResponse startVpp(JsonObject user, JsonObject body) {
        JsonObject card = account(user, BankServer.string(body, "fromAccount"));
        if (card == null || !"VISA".equals(card.get("accountType").getAsString()) || amount(body) == null) {
            return server.error(400, 8070, "Mobile money", "Choose your Visa card and an amount.");
        }
        vppPayments.put(user.get("cardNumber").getAsString(), body.deepCopy());
        JsonObject prompt = new JsonObject();
        prompt.addProperty("id", 8100);
        prompt.addProperty("message", "Enter the last 4 digits of your Visa card to send €" + amount(body).toPlainString()
                + " to " + BankServer.string(body, "mobileNumber") + ".");
        JsonArray errors = new JsonArray();
        errors.add(prompt);
        JsonObject answer = new JsonObject();
        answer.add("validationErrors", errors);
        return server.json(200, answer);
    }

    /** Step two: with the right digits the card is charged. */
    private MockResponse confirmVpp(JsonObject user, String code) {
        JsonObject payment = vppPayments.get(user.get("cardNumber").getAsString());
        if (payment == null) {
            return server.error(400, 8071, "Mobile money", "There is no payment waiting. Please start again.");
        }
        JsonObject card = account(user, BankServer.string(payment, "fromAccount"));
        String number = card.get("accountNumber").getAsString();
        if (!number.substring(number.length() - 4).equals(code)) {
            return server.error(400, 8072, "Wrong digits", "These are not the last 4 digits of your Visa card.");
        }
        vppPayments.remove(user.get("cardNumber").getAsString());
        card.addProperty("balance", card.get("balance").getAsBigDecimal().subtract(amount(payment)).toPlainString());
        return server.json(200, new JsonObject());
    }

    private JsonObject newPayments(String cardNumber) {
        JsonObject mine = new JsonObject();
        for (String key : new String[]{"payees", "internationalPayees", "bills", "standingOrders"}) {
            mine.add(key, new JsonArray());
        }
        payments.add(cardNumber, mine);
        return mine;
    }

    private static BigDecimal amount(JsonObject body) {
        try {
            BigDecimal amount = new BigDecimal(BankServer.string(body, "amount"));
            return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject account(JsonObject user, String accountNumber) {
        for (JsonElement element : user.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("accountNumber").getAsString().equals(accountNumber)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray entries, String id) {
        for (JsonElement element : entries) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
