package ie.calronia.ptsbandroid.models.events;

/** Rewards was chosen in an account's More menu. */
public class GoRewardsClickedEvent {
}
