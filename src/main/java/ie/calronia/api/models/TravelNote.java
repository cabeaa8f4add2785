package ie.calronia.api.models;

/**
 * A travel note: the bank is told that a card will be used in these countries between these dates
 * (dd/MM/yyyy). The bank gives the id and the card's last digits; a new note carries the card's
 * token, the countries and the dates.
 */
public class TravelNote {
    private String id;
    private String cardToken;
    private String cardLast4Digits;
    private String countries;
    private String startDate;
    private String endDate;

    public TravelNote(String cardToken, String countries, String startDate, String endDate) {
        this.cardToken = cardToken;
        this.countries = countries;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getCardLast4Digits() {
        return cardLast4Digits;
    }

    public String getCountries() {
        return countries;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
