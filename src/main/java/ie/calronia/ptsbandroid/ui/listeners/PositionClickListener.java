/*
 * Click listener that holds a fixed position and, on each click, passes it and the clicked view to
 * an ItemClickCallback.
 */
package ie.calronia.ptsbandroid.ui.listeners;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final int position;
    final ItemClickCallback callback;

    /**
     * The position is fixed at construction, so a view that moves to another position needs a new
     * listener.
     */
    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onItemClick(position, v);
    }

    /** Interface to send click events. */
    public interface ItemClickCallback {
        void onItemClick(int position, View v);
    }
}
