/*
 * Handles drag-to-reorder for a RecyclerView through ItemTouchHelper. A long press starts a drag
 * in any direction, but only after setDragEnabled(true) is called, and swiping is off. While an
 * item is dragged, chooseDropTarget picks the holder to swap with, using a pixel threshold read
 * from resources. onMove then reports each swap to the ItemMoveListener. If the dragged holder
 * implements LoadStateListener, it gets onLoadFinished when picked up and onLoadStarted when
 * released.
 */
package ie.calronia.ptsbandroid.accounts;

import android.content.res.Resources;
import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.PtsbApplication;

import java.util.List;

public class ShortcutDragCallback extends ItemTouchHelper.Callback {
	private final ItemMoveListener adapter;
	private boolean dragEnabled;
	/**
	 * These are read once when the class loads, so the PtsbApplication instance must exist before
	 * this class is first used.
	 */
	private static final Resources resources = PtsbApplication.getInstance().getResources();
	private static final int swapThreshold = resources.getDimensionPixelSize(R.dimen.welcome_shortcut_drag_swap_threshold_size);

	public ShortcutDragCallback(ItemMoveListener adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(
				/* Drag directions */ ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN,
				/* Swipe directions */ 0
		);
	}

	/**
	 * Called when a ViewHolder is swiped by the user.
	 *
	 * @param viewHolder The ViewHolder which has been swiped by the user.
	 * @param direction  The direction to which the ViewHolder is swiped.
	 */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		int position = viewHolder.getAdapterPosition();
		adapter.onItemSelected(position);
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		// This is false until setDragEnabled(true) is called, so by default a long press starts no
		// drag.
		return dragEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Items only swap with items of the same view type. Returning false leaves both items
		// where they are.
		if (viewHolder.getItemViewType() != target.getItemViewType()) return false;

		int fromPosition = viewHolder.getAdapterPosition();
		int toPosition = target.getAdapterPosition();

		// Notify the adapter of the move
		adapter.onItemMoved(fromPosition, toPosition);
		// Returning true tells ItemTouchHelper that the move took effect, so the dragged item
		// keeps its new position.
		return true;
	}

	@Override
	public void onChildDraw(
			Canvas c, RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder,
			float dX, float dY,
			int actionState, boolean isCurrentlyActive) {
		// In the swipe state, alpha falls as the item travels sideways: a dX of half the item's
		// width gives an alpha of 0.5.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			// Apply an alpha effect to the item being swiped
			float alpha = 1 - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
			viewHolder.itemView.setAlpha(alpha);
			viewHolder.itemView.setTranslationX(dX);
		} else {
			// Default drawing for the other action states
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
		}
	}

	@Override
	public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
		// winnerScore is shared across all four direction checks, so the highest score over every
		// target and direction wins. When no target qualifies, the method returns null, which
		// ItemTouchHelper treats as no swap.
		RecyclerView.ViewHolder winner = null;
		int winnerScore = -1;

		int curBottom = curY + selected.itemView.getHeight();
		int curRight = curX + selected.itemView.getWidth();
		// dx and dy give the drag direction relative to where the item sat before the drag. A zero
		// component means no target is checked on that axis.
		int dx = curX - selected.itemView.getLeft();
		int dy = curY - selected.itemView.getTop();

		for (int i = 0, total = dropTargets.size(); i < total; i++) {
			RecyclerView.ViewHolder target = dropTargets.get(i);

			if (dx > 0) {
				int diff = target.itemView.getRight() - curRight;
				// A target qualifies if its right edge is right of the selected item's right edge
				// and less than swapThreshold past the dragged right edge. Its score is the size
				// of the gap. For example, with the item's right edge at 300 dragged to 380,
				// targets with right edges at 350 and 400 have diffs of -30 and 20, so scores of
				// 30 and 20, and the 350 target wins.
				if (diff < swapThreshold && target.itemView.getRight() > selected.itemView.getRight()) {
					int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}

			if (dx < 0) {
				int diff = target.itemView.getLeft() - curX;
				// This mirrors the rightward check using left edges: a target must sit left of the
				// selected item and less than swapThreshold beyond the dragged left edge.
				if (diff > -swapThreshold && target.itemView.getLeft() < selected.itemView.getLeft()) {
					int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}

			if (dy < 0) {
				int diff = target.itemView.getTop() - curY;
				// The upward check applies the same rule to top edges, measured from the dragged
				// top.
				if (diff > -swapThreshold && target.itemView.getTop() < selected.itemView.getTop()) {
					int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}

			if (dy > 0) {
				int diff = target.itemView.getBottom() - curBottom;
				// The downward check applies the same rule to bottom edges, measured from the
				// dragged bottom.
				if (diff < swapThreshold && target.itemView.getBottom() > selected.itemView.getBottom()) {
					int score = Math.abs(diff);
					if (score > winnerScore) {
						winnerScore = score;
						winner = target;
					}
				}
			}
		}

		return winner;
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		// Restore the alpha to its original value
		viewHolder.itemView.setAlpha(1.0f);

		// After its alpha is reset, the released holder is notified through onLoadStarted.
		if (viewHolder instanceof LoadStateListener) {
			((LoadStateListener)viewHolder).onLoadStarted();
		}
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Notify the holder when it gets picked up
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LoadStateListener) {
			((LoadStateListener)viewHolder).onLoadFinished();
		}
		super.onSelectedChanged(viewHolder, actionState);
	}
}
