package app.events.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus. Screens register in their lifecycle and the network layer posts its
 * results here; Otto matches subscribers by the event's class.
 */
public final class EventBusHolder {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private EventBusHolder() {
    }

    public static Bus getBus() {
        return BUS;
    }
}
