package ie.calronia.api.models.events;

import com.google.gson.JsonObject;

/** Posted on the bus when the server asks for strong customer authentication (a 401 with a body). */
public class InAppScaRequiredEvent {
    private final JsonObject response;
    private final int requestCode;

    public InAppScaRequiredEvent(JsonObject response, int requestCode) {
        this.response = response;
        this.requestCode = requestCode;
    }

    public JsonObject getResponse() { return response; }
    public int getRequestCode() { return requestCode; }
}
