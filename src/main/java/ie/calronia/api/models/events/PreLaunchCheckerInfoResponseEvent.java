/*
 * Wraps the pre-launch check's answer with the request code of the call for posting to
 * subscribers. Both values are final, are set only by the constructor and are returned unchanged,
 * so a subscriber matches the code before reading the answer.
 */
package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse;

/** The pre-launch check's answer: API availability, supported versions and texts. */
public class PreLaunchCheckerInfoResponseEvent {
    private final int requestCode;
    private final PreLaunchCheckerInfoResponse preLaunchCheckerInfoResponse;

    public PreLaunchCheckerInfoResponseEvent(int requestCode, PreLaunchCheckerInfoResponse preLaunchCheckerInfoResponse) {
        this.requestCode = requestCode;
        this.preLaunchCheckerInfoResponse = preLaunchCheckerInfoResponse;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public PreLaunchCheckerInfoResponse getPreLaunchCheckerInfoResponse() {
        return preLaunchCheckerInfoResponse;
    }
}
