/*
 * Callbacks for moving an item between positions and selecting one.
 */
package ie.calronia.ptsbandroid.accounts;

public interface ItemMoveListener {
    boolean onItemMoved(int fromPosition, int toPosition);
    void onItemSelected(int position);
}
