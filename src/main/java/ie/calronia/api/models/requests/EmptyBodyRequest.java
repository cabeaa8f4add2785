package ie.calronia.api.models.requests;

/** An empty JSON body, for calls whose meaning is in their path and headers (keep-alive). */
public class EmptyBodyRequest {
}
