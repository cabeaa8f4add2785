package ie.calronia.api.models.events;

import com.google.gson.Gson;

import ie.calronia.api.models.responses.ErrorData;
import retrofit2.Response;

/** Posted on the bus when a call got an error answer; the first handler marks it handled. */
public class ApiErrorResponseReceivedEvent {
    private final Response<?> errorResponse;
    private final int requestCode;
    private boolean alreadyHandled;
    private ErrorData errorData;
    private boolean errorDataRead;

    public ApiErrorResponseReceivedEvent(Response<?> errorResponse, int requestCode) {
        this.errorResponse = errorResponse;
        this.requestCode = requestCode;
    }

    public Response<?> getErrorResponse() { return errorResponse; }
    public int getResponseStatus() { return errorResponse == null ? 0 : errorResponse.code(); }
    public int getRequestCode() { return requestCode; }
    public String getResponseMessage() { return errorResponse == null ? null : errorResponse.code() + " " + errorResponse.message(); }

    /** The error answer's body read as ErrorData (once), or null when it is not one. */
    public synchronized ErrorData getErrorData() {
        if (!errorDataRead) {
            errorDataRead = true;
            try {
                errorData = new Gson().fromJson(errorResponse.errorBody().charStream(), ErrorData.class);
            } catch (RuntimeException exception) {
                errorData = null;
            }
        }
        return errorData;
    }
    /** True when the call got no error answer to read (it failed on the way). */
    public boolean isFailure() { return errorResponse == null; }
    /** Why the call failed, when isFailure. */
    public Throwable getThrowable() { return isFailure() ? new java.io.IOException("The server gave no answer") : null; }
    public boolean isAlreadyHandled() { return alreadyHandled; }
    public void setAlreadyHandled(boolean alreadyHandled) { this.alreadyHandled = alreadyHandled; }
}
