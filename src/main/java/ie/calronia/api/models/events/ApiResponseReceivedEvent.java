package ie.calronia.api.models.events;

/** Posted for every answer the API gives, with its HTTP status code. */
public class ApiResponseReceivedEvent {
    private final int statusCode;

    public ApiResponseReceivedEvent(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
