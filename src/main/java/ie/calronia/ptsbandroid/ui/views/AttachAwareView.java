package ie.calronia.ptsbandroid.ui.views;

/**
 * A list row that is told when its list attaches it to or detaches it from the window, and that
 * lets go of what it holds when its screen goes (detach).
 */
public interface AttachAwareView {
    void onAttached();

    void onDetached();

    void detach();
}
