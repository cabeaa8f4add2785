package ie.calronia.api.models.events;

/** Posted on the bus when a call could not reach the server; the first handler marks it handled. */
public class NetworkErrorResponseReceivedEvent {
    private final Throwable throwable;
    private final int requestCode;
    private boolean alreadyHandled;

    public NetworkErrorResponseReceivedEvent(Throwable throwable, int requestCode) {
        this.throwable = throwable;
        this.requestCode = requestCode;
    }

    public Throwable getThrowable() { return throwable; }
    public int getRequestCode() { return requestCode; }
    public boolean isAlreadyHandled() { return alreadyHandled; }
    public void setAlreadyHandled(boolean alreadyHandled) { this.alreadyHandled = alreadyHandled; }
}
