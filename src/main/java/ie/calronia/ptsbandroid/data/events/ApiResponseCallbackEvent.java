package ie.calronia.ptsbandroid.data.events;

/** No successful answer came from the server for the API response timeout (4.5 minutes). */
public class ApiResponseCallbackEvent {
}
