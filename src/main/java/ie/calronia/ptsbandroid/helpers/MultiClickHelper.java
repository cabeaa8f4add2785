package ie.calronia.ptsbandroid.helpers;

/** Lets one of several tappable rows act at a time: a row acts only while the helper is unlocked. */
public final class MultiClickHelper {

    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }
}
