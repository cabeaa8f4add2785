package bank.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Part of the bank's backend replacement (no part of the app): the accounts' balances, details
 * and transactions for the account screens. Each account's activity is kept under the data file's
 * "accountActivity" key by account number; its lines are dated as days before today, so the
 * statements asked for "the last 90 days" or "between two dates" always find them. The balance is
 * the one the bank holds for the account now (payments move it); the balance after each booked
 * line is worked back from it, newest line first. Available funds are the balance less the pending
 * debits, and for a credit card its limit plus its (negative) balance.
 */
final class AccountsRoutes {

    private static final DateTimeFormatter ASKED_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** The details call and the mini statement give the lines of this many days back. */
    private static final int RECENT_DAYS = 90;

    private final BankServer server;
    private final JsonObject activity;

    AccountsRoutes(BankServer server, JsonObject data) {
        this.server = server;
        this.activity = data.getAsJsonObject("accountActivity");
    }

    /** The answer to an accounts call, or null when the route is none of these. */
    MockResponse dispatch(String route, RecordedRequest request, HttpUrl url) {
        switch (route) {
            case "GET accounts/detail":
            case "GET accounts/ministatement":
            case "GET accounts/statement":
            case "GET accounts/visastatement":
            case "GET accounts/mortgagestatement":
            case "GET accounts/visastatus":
                break;
            default:
                return null;
        }
        JsonArray accounts = server.liveUserAccounts(request);
        if (accounts == null) {
            return server.error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        if (route.equals("GET accounts/visastatus")) {
            return server.json(200, visaStatus(accounts));
        }
        String accountNumber = url.queryParameter("accountNumber");
        JsonObject account = find(accounts, accountNumber);
        if (account == null) {
            return server.error(404, 6101, "Account", "This account is not one of yours.");
        }
        LocalDate today = LocalDate.now();
        LocalDate from = today.minusDays(RECENT_DAYS);
        if (url.queryParameter("fromDate") != null) {
            try {
                from = LocalDate.parse(url.queryParameter("fromDate"), ASKED_DATE);
                today = LocalDate.parse(url.queryParameter("toDate"), ASKED_DATE);
            } catch (DateTimeParseException e) {
                return server.error(400, 6102, "Statement", "The dates asked for are not valid.");
            }
        }
        switch (route) {
            case "GET accounts/detail":
                return server.json(200, detail(account, from, today));
            case "GET accounts/ministatement":
                JsonObject miniStatement = new JsonObject();
                miniStatement.add("transactions", booked(account, from, today));
                return server.json(200, miniStatement);
            case "GET accounts/statement":
                return server.json(200, booked(account, from, today));
            case "GET accounts/visastatement":
                JsonObject visaStatement = new JsonObject();
                visaStatement.add("transactions", visaLines(account, from, today));
                return server.json(200, visaStatement);
            default:
                return server.json(200, mortgageStatement(account));
        }
    }

    /** Adds an account's (one of the user's accounts) balances and card figures to its summary. */
    void addBalances(JsonObject summary, JsonObject userAccount) {
        JsonObject account = activity.getAsJsonObject(userAccount.get("accountNumber").getAsString());
        if (account == null) {
            return;
        }
        BigDecimal balance = balance(userAccount);
        BigDecimal available = balance;
        if (account.has("creditLimit")) {
            available = account.get("creditLimit").getAsBigDecimal().add(balance);
        }
        for (JsonElement pending : account.has("pending") ? account.getAsJsonArray("pending") : new JsonArray()) {
            if ("PENDING".equals(pending.getAsJsonObject().get("type").getAsString())) { // a LODGEMENT is a credit
                available = available.subtract(pending.getAsJsonObject().get("amount").getAsBigDecimal());
            }
        }
        summary.addProperty("balance", balance.toPlainString());
        summary.addProperty("availableBalance", available.toPlainString());
        for (String key : new String[]{"currencyType", "regularRepayment", "interest",
                "creditLimit", "lastStatementBalance", "minimumPaymentDue", "internetTransactionsAllowed"}) {
            if (account.has(key)) {
                summary.add(key, account.get(key));
            }
        }
        if (account.has("nextPaymentInDays")) {
            summary.addProperty("nextPaymentDue", LocalDate.now().plusDays(account.get("nextPaymentInDays").getAsInt()).toString());
        }
    }

    private static BigDecimal balance(JsonObject userAccount) {
        return userAccount.has("balance") ? userAccount.get("balance").getAsBigDecimal() : BigDecimal.ZERO;
    }

    private JsonObject find(JsonArray accounts, String accountNumber) {
        for (JsonElement element : accounts) {
            String number = element.getAsJsonObject().get("accountNumber").getAsString();
            if (number.equals(accountNumber) && activity.has(number)) {
                JsonObject account = activity.getAsJsonObject(number).deepCopy();
                account.addProperty("accountNumber", number);
                account.addProperty("balance", balance(element.getAsJsonObject()).toPlainString());
                account.addProperty("accountType", element.getAsJsonObject().get("accountType").getAsString());
                return account;
            }
        }
        return null;
    }

    /** The details of a current or loan account with its pending lines and its recent booked ones. */
    private JsonObject detail(JsonObject account, LocalDate from, LocalDate to) {
        JsonObject detail = new JsonObject();
        detail.add("accountSubtype", account.get("accountSubtype"));
        detail.add("bic", account.get("bic"));
        detail.add("iban", account.get("iban"));
        detail.add("isDocumentUpdateRequired", account.get("documentUpdateRequired"));
        JsonArray pending = new JsonArray();
        for (JsonElement element : account.getAsJsonArray("pending")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("transactionDate", LocalDate.now().minusDays(line.get("daysAgo").getAsInt()).toString());
            item.add("transactionType", line.get("type"));
            item.add("amount", line.get("amount"));
            item.add("description", line.get("description"));
            pending.add(item);
        }
        detail.add("pendingTransactions", pending);
        detail.add("standardTransactions", booked(account, from, to));
        return detail;
    }

    /** The booked lines dated from..to, newest first, each with the balance after it. */
    private JsonArray booked(JsonObject account, LocalDate from, LocalDate to) {
        JsonArray lines = new JsonArray();
        BigDecimal balance = new BigDecimal(account.get("balance").getAsString());
        for (JsonElement element : account.getAsJsonArray("transactions")) {
            JsonObject line = element.getAsJsonObject();
            LocalDate date = LocalDate.now().minusDays(line.get("daysAgo").getAsInt());
            BigDecimal amount = new BigDecimal(line.get("amount").getAsString());
            if (!date.isBefore(from) && !date.isAfter(to)) {
                JsonObject item = new JsonObject();
                item.addProperty("date", date.toString());
                item.add("description", line.get("description"));
                item.add("sign", line.get("sign"));
                item.add("amount", line.get("amount"));
                item.addProperty("balance", balance.toPlainString());
                if (line.has("sepaType")) {
                    item.addProperty("isSepa", true);
                    item.add("sepaType", line.get("sepaType"));
                    item.add("sepaSeq", line.get("sepaSeq"));
                    item.addProperty("sepaDate", date.toString());
                }
                lines.add(item);
            }
            balance = "-".equals(line.get("sign").getAsString()) ? balance.add(amount) : balance.subtract(amount);
        }
        return lines;
    }

    /** A credit card's lines purchased from..to, newest first. */
    private JsonArray visaLines(JsonObject account, LocalDate from, LocalDate to) {
        JsonArray lines = new JsonArray();
        for (JsonElement element : account.getAsJsonArray("transactions")) {
            JsonObject line = element.getAsJsonObject();
            LocalDate date = LocalDate.now().minusDays(line.get("daysAgo").getAsInt());
            if (date.isBefore(from) || date.isAfter(to)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("date", date.toString());
            item.addProperty("postingDate", date.plusDays(1).toString());
            item.add("description", line.get("description"));
            item.add("sign", line.get("sign"));
            item.add("euroAmount", line.get("amount"));
            boolean foreign = line.has("currency");
            item.add("amount", foreign ? line.get("foreignAmount") : line.get("amount"));
            item.addProperty("currency", foreign ? line.get("currency").getAsString() : "EUR");
            if (foreign) {
                item.add("currencyRate", line.get("currencyRate"));
            }
            lines.add(item);
        }
        return lines;
    }

    private JsonObject mortgageStatement(JsonObject account) {
        JsonObject statement = account.getAsJsonObject("statement").deepCopy();
        statement.addProperty("balance", account.get("balance").getAsString());
        statement.addProperty("repayDate", LocalDate.now().plusDays(account.get("nextPaymentInDays").getAsInt()).toString());
        statement.add("bic", account.get("bic"));
        statement.add("iban", account.get("iban"));
        return statement;
    }

    /** The user's credit cards with their Visa status: "1" a bill transfer may pay them, "0" not, with the reason. */
    private JsonArray visaStatus(JsonArray accounts) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : accounts) {
            JsonObject account = element.getAsJsonObject();
            String number = account.get("accountNumber").getAsString();
            if (!"VISA".equals(account.get("accountType").getAsString()) || !activity.has(number)) {
                continue;
            }
            JsonObject card = new JsonObject();
            card.addProperty("accountNumber", number);
            card.addProperty("last4Digits", number.substring(number.length() - 4));
            card.add("name", account.get("name"));
            card.add("accountType", account.get("accountType"));
            addBalances(card, account);
            JsonObject cardActivity = activity.getAsJsonObject(number);
            card.add("visaStatus", cardActivity.get("visaStatus"));
            if (cardActivity.has("visaStatusErrorMessage")) {
                card.add("visaStatusErrorMessage", cardActivity.get("visaStatusErrorMessage"));
            }
            cards.add(card);
        }
        return cards;
    }
}
