package ie.calronia.api.models.events;

import retrofit2.Response;

/** Posted on the bus when a call got an error answer; the first handler marks it handled. */
public class ApiErrorResponseReceivedEvent {
    private final Response<?> errorResponse;
    private final int requestCode;
    private boolean alreadyHandled;

    public ApiErrorResponseReceivedEvent(Response<?> errorResponse, int requestCode) {
        this.errorResponse = errorResponse;
        this.requestCode = requestCode;
    }

    public Response<?> getErrorResponse() { return errorResponse; }
    public int getResponseStatus() { return errorResponse == null ? 0 : errorResponse.code(); }
    public int getRequestCode() { return requestCode; }
    public boolean isAlreadyHandled() { return alreadyHandled; }
    public void setAlreadyHandled(boolean alreadyHandled) { this.alreadyHandled = alreadyHandled; }
}
