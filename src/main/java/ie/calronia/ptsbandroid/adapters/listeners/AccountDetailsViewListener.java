package ie.calronia.ptsbandroid.adapters.listeners;

/** Told when the user opens or closes a group of an account's transaction list. */
public interface AccountDetailsViewListener {
    void onGroupExpanded(int groupPosition);

    void onGroupCollapsed(int groupPosition);
}
