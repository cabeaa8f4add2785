package ie.calronia.ptsbandroid.bus.events;

/** The user accepted the terms and conditions they were shown. */
public class TermsAcceptedEvent {
}
