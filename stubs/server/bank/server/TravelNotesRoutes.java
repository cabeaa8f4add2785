package bank.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The travel-note calls on the bank server replacement (no part of the app): each user's travel
 * notes (bank-data.json's "travelNotes", by card number) are listed and added to. A note names one
 * of the user's cards, the countries and the dates (dd/MM/yyyy) of the trip; a card that is not the
 * user's, no countries, or dates that are not dates or end before they start are refused.
 */
final class TravelNotesRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private final BankServer server;
    private final JsonObject travelNotes;
    private final AtomicInteger ids = new AtomicInteger(100);

    TravelNotesRoutes(BankServer server, JsonObject data) {
        this.server = server;
        this.travelNotes = data.has("travelNotes") ? data.getAsJsonObject("travelNotes") : new JsonObject();
    }

    /** The logged-in user's travel notes. */
    MockResponse list(RecordedRequest request) {
        BankServer.Session session = server.liveSession(request);
        if (session == null) {
            return server.error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = java.time.Instant.now();
        return server.json(200, notes(session.cardNumber).deepCopy());
    }

    /** Adds a travel note for one of the user's cards; the answer is the user's notes with it. */
    MockResponse add(RecordedRequest request, JsonObject body) {
        BankServer.Session session = server.liveSession(request);
        if (session == null) {
            return server.error(401, 5010, "Session expired", "You have been logged out. Please log in again.");
        }
        session.lastSeen = java.time.Instant.now();
        JsonObject card = card(server.users.get(session.cardNumber), BankServer.string(body, "cardToken"));
        if (card == null) {
            return server.error(400, 6701, "Travel note", "Choose one of your cards.");
        }
        String countries = BankServer.string(body, "countries");
        if (countries == null || countries.trim().isEmpty()) {
            return server.error(400, 6702, "Travel note", "Tell us which countries you are travelling to.");
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(String.valueOf(BankServer.string(body, "startDate")), DATE);
            end = LocalDate.parse(String.valueOf(BankServer.string(body, "endDate")), DATE);
        } catch (DateTimeParseException e) {
            return server.error(400, 6703, "Travel note", "Enter the dates of your trip as dd/mm/yyyy.");
        }
        if (end.isBefore(start)) {
            return server.error(400, 6704, "Travel note", "Your trip must end on or after the day it starts.");
        }
        JsonObject note = new JsonObject();
        note.addProperty("id", "tn-" + ids.incrementAndGet());
        note.addProperty("cardToken", card.get("token").getAsString());
        note.addProperty("cardLast4Digits", card.get("cardLast4Digits").getAsString());
        note.addProperty("countries", countries.trim());
        note.addProperty("startDate", start.format(DATE));
        note.addProperty("endDate", end.format(DATE));
        notes(session.cardNumber).add(note);
        return server.json(200, notes(session.cardNumber).deepCopy());
    }

    private JsonArray notes(String cardNumber) {
        if (!travelNotes.has(cardNumber)) {
            travelNotes.add(cardNumber, new JsonArray());
        }
        return travelNotes.getAsJsonArray(cardNumber);
    }

    private static JsonObject card(JsonObject user, String token) {
        JsonArray cards = user.getAsJsonArray("cards");
        for (JsonElement element : cards == null ? new JsonArray() : cards) {
            if (element.getAsJsonObject().get("token").getAsString().equals(token)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
