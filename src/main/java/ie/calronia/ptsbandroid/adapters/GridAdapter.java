/*
 * Drives a grid of shortcut tiles. Each HiddenMenuItem is wrapped in a ShortcutItem whose flags
 * tell onBindViewHolder whether to show a delete button, start a shake, or leave a running
 * animation alone. Taps, long presses, drags and deletes arrive through the holder views and
 * ItemMoveListener; they change the shortcuts list and post events on the shared event bus. One
 * Handler runs the staggered adds and the full refresh after a removal. setEditMode sets the
 * per-item flags, and the next bind consumes and resets them.
 */
package ie.calronia.ptsbandroid.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;

import com.jakewharton.rxbinding4.view.RxView;

import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.accounts.ItemMoveListener;
import ie.calronia.ptsbandroid.accounts.LoadStateListener;
import ie.calronia.ptsbandroid.base.utils.ColumnMath;
import ie.calronia.ptsbandroid.models.HiddenMenuItem;
import ie.calronia.ptsbandroid.models.events.ShortcutDeleteEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutMovedEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutOrderChangedEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutPageEvent;
import ie.calronia.ptsbandroid.models.events.RemoveItemEvent;
import ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository;
import ie.calronia.ptsbandroid.ui.fragments.AppTipsMenuFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ShortcutItemViewHolder> implements ItemMoveListener, View.OnLongClickListener {
    private final Animation shakeAnimation;
    private final Context context;
    /**
     * Both the delayed adds and the refresh after a removal are posted through this one Handler.
     */
    private final Handler handler = new Handler();
    /**
     * Posted 500ms after a removal to rebind every row. A removal shifts the positions of the
     * rows after it.
     */
    private Runnable notifyRunnable = new Runnable() {
        public final void run() {
            GridAdapter.this.notifyDataSetChanged();
        }
    };
    private ShortcutActionListener listener;
    /**
     * Only setEditMode changes this field; the constructor's shouldEdit sets the items' editable
     * flags but leaves this false. While it is true, taps on labels are ignored.
     */
    private boolean editMode;
    private List<ShortcutItem> shortcuts;
    /**
     * Height of a tile in pixels, taken from the first bind that finds the tile laid out. It stays
     * 0 until then, and while it is 0, onItemMoved posts no move events.
     */
    private int itemHeight;
    /**
     * Read from an integer resource and passed to ColumnMath in onItemMoved.
     */
    private final int columnCount;

    /**
     * Wraps one HiddenMenuItem with the flags the bind step reads. key is copied from the title
     * once, here, and is what extractShortcut matches on when a tile is deleted.
     */
    public static class ShortcutItem {
        public final String key;
        public HiddenMenuItem shortcut;
        /**
         * Set by addShortcut and cleared after the next bind. While it is set, binding a
         * non-editable item leaves its current animation running.
         */
        boolean justAdded = false;
        boolean editable;
        /**
         * Set by setEditMode so that the next bind of an editable item starts the shake once; that
         * bind clears it.
         */
        boolean shouldAnimate = false;

        public ShortcutItem(HiddenMenuItem item, boolean editable) {
            this.key = item.getTitle();
            this.shortcut = item;
            this.editable = editable;
        }
    }

    /**
     * Finds the first TextView child of the text container to use as the label and gives it an
     * oval outline. The load callbacks then raise or drop the elevations of the label and the
     * delete button.
     */
    public static class ShortcutItemViewHolder extends RecyclerView.ViewHolder implements LoadStateListener {
        @BindView(R.id.welcome_menu_flow_item_badge)
        public TextView badge;
        @BindView(R.id.welcome_menu_flow_item_delete)
        public View deleteButton;
        public ViewGroup itemContainer;
        public TextView label;
        @BindView(R.id.welcome_menu_item_container)
        public ViewGroup textViewContainer;
        @BindDimen(R.dimen.welcome_shortcut_circle_size)
        int welcomeShortcutCircleSize;

        ShortcutItemViewHolder(ViewGroup itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemContainer = itemView;
            // Scans the children in order and stops at the first TextView. label stays null when
            // there is none, and the later null checks allow for that.
            int i = 0;
            while (true) {
                if (i >= this.textViewContainer.getChildCount()) {
                    break;
                } else if (this.textViewContainer.getChildAt(i) instanceof TextView) {
                    this.label = (TextView) this.textViewContainer.getChildAt(i);
                    break;
                } else {
                    i++;
                }
            }
            TextView textView = this.label;
            if (textView != null) {
                textView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    @SuppressLint({"NewApi"})
                    public void getOutline(View view, Outline outline) {
                        // The outline, which the elevation shadow follows, is one circle of the
                        // bound size, centred across the view's width and starting at its top. For
                        // a 300px wide view and a 120px circle, c is 60, so the oval runs from 90
                        // to 210 across and 0 to 120 down.
                        int c = ShortcutItemViewHolder.this.welcomeShortcutCircleSize / 2;
                        outline.setOval((view.getWidth() / 2) - c, 0, (view.getWidth() / 2) + c, ShortcutItemViewHolder.this.welcomeShortcutCircleSize);
                    }
                });
            }
        }

        @Override
        public void onLoadStarted() {
            // While loading, the tile lies flat: it has no elevation and the label is not
            // selected.
            TextView textView = this.label;
            if (textView != null) {
                textView.setElevation(0.0f);
                this.label.setSelected(false);
            }
            this.deleteButton.setElevation(0.0f);
        }

        @Override
        public void onLoadFinished() {
            // Raises the label to 10 and the delete button to 11 and marks the label selected, so
            // the button sits one step above the label.
            TextView textView = this.label;
            if (textView != null) {
                textView.setElevation(10.0f);
                this.label.setSelected(true);
            }
            this.deleteButton.setElevation(11.0f);
        }
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public boolean onItemMoved(int originalPos, int newPos) {
        moveShortcut(originalPos, newPos);
        notifyItemMoved(originalPos, newPos);
        float moveFraction = ColumnMath.getMoveFraction(originalPos, newPos, this.columnCount);
        boolean down = originalPos < newPos;
        int heightDiff = (int) (((float) this.itemHeight) * moveFraction);
        if (heightDiff > 0) {
            EventBusHolder.getBus().post(new ShortcutMovedEvent(down, heightDiff));
        }
        return true;
    }

    private void onShortcutTapped(TextView itemLabel, Unit unusedMatchingClicks) throws Throwable {
        // Taps do nothing in edit mode. Tapping the app tips tile stores the flag that makes
        // onBindViewHolder hide its badge on later binds. The listener receives the label text.
        if (!this.editMode) {
            if (itemLabel.getText().equals(PtsbApplication.getInstance().getString(R.string.welcome_menu_app_tips))) {
                PreferenceManager.getDefaultSharedPreferences(PtsbApplication.getInstance()).edit().putBoolean("GridAdapter.userHasViewedTips", true).apply();
            }
            this.listener.onShortcutClicked(itemLabel.getText().toString());
        }
    }

    /**
     * position is the row's adapter position at the time of the tap.
     */
    private void onDeleteClicked(HiddenMenuItem item, int position, View v) {
        // The title, not the position, picks the entry to remove; the position is used only for
        // the remove animation.
        String title = item.getTitle();
        removeShortcut(position, title);
        EventBusHolder.getBus().post(new ShortcutDeleteEvent(title));
    }

    private void addShortcut(ShortcutItem item) {
        // Appends at the end and notifies that last position. When the new size is a multiple of
        // 3, it posts a page event with the last index; a sixth item, for example, gives index 5.
        item.justAdded = true;
        this.shortcuts.add(item);
        notifyItemInserted(getItemCount() - 1);
        if (this.shortcuts.size() % 3 == 0) {
            EventBusHolder.getBus().post(new ShortcutPageEvent(this.shortcuts.size() - 1));
        }
    }

    private void removeShortcut(int position, String title) {
        // The list shrinks before the notify, so the RecyclerView already sees the smaller count.
        // The event carries the removed item, or null when no key matched the title.
        ShortcutItem removedItem = extractShortcut(title);
        notifyItemRemoved(position);
        this.handler.postDelayed(this.notifyRunnable, 500);
        EventBusHolder.getBus().post(new RemoveItemEvent(removedItem));
    }

    private void moveShortcut(int originalPos, int newPos) {
        // Removes and then reinserts, so the indices between the two positions shift by one: [A,
        // B, C] moved from 0 to 2 becomes [B, C, A]. The event carries the live list itself, not a
        // copy.
        this.shortcuts.add(newPos, this.shortcuts.remove(originalPos));
        EventBusHolder.getBus().post(new ShortcutOrderChangedEvent(this.shortcuts));
    }

    private ShortcutItem extractShortcut(String title) {
        // Returns right after removing the first match, so the for-each loop never advances past a
        // change to the list, which would throw ConcurrentModificationException. Returns null when
        // no key equals the title.
        int index = 0;
        for (ShortcutItem sc : this.shortcuts) {
            if (sc.key.equals(title)) {
                return this.shortcuts.remove(index);
            }
            index++;
        }
        return null;
    }

    public interface ShortcutActionListener {
        void onGridLongPressed();

        void onShortcutClicked(String str);
    }

    public GridAdapter(Context context, List<HiddenMenuItem> shortcuts, boolean shouldEdit, ShortcutActionListener listener) {
        this.context = context;
        // Read once from resources; it stays fixed for the adapter's life.
        this.columnCount = PtsbApplication.getInstance().getResources().getInteger(R.integer.welcome_menu_shortcut_column_number);
        // The items are copied into a new list, so later changes to the caller's list do not reach
        // the adapter. Each item starts editable when shouldEdit is true.
        this.shortcuts = new ArrayList(shortcuts.size());
        Iterator<HiddenMenuItem> it = shortcuts.iterator();
        while (it.hasNext()) {
            this.shortcuts.add(new ShortcutItem(it.next(), shouldEdit));
        }
        // One animation instance is loaded here and set on every tile that shakes.
        this.shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final ShortcutItemViewHolder holder, final int position) {
        // Even positions align right and odd positions align left.
        if (position % 2 == 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            holder.itemContainer.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.LEFT;
            holder.itemContainer.setLayoutParams(params2);
        }
        ShortcutItem item = this.shortcuts.get(position);
        HiddenMenuItem shortcut = item.shortcut;
        if (shortcut.getTitle().equals(PtsbApplication.getInstance().getString(R.string.welcome_menu_app_tips))) {
            // The badge appears only on the app tips tile, and only until a tap on it stores the
            // flag. It shows the number of tips, for example "5" when Tip has five values.
            if (!PreferenceManager.getDefaultSharedPreferences(PtsbApplication.getInstance()).getBoolean("GridAdapter.userHasViewedTips", false)) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setElevation(10.0f);
                holder.badge.setText(Integer.toString(AppTipsMenuFragment.Tip.values().length));
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        ViewGroup itemContainer = holder.itemContainer;
        // If the container is not laid out yet, its height is 0, and the next bind tries again.
        if (this.itemHeight == 0) {
            this.itemHeight = itemContainer.getHeight();
        }
        TextView label = holder.label;
        label.setCompoundDrawablesWithIntrinsicBounds(null, shortcut.getIcon(), null, null);
        // In pixels, which is what getDimension returns.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.welcome_grid_font_size_small));
        label.setText(shortcut.getTitle());
        // The view id is looked up from the title through MenuItemRepository rather than taken
        // from the position.
        label.setId(MenuItemRepository.getViewId(shortcut.getTitle()));
        // throttleFirst lets the first click through and drops any others within the next 750ms,
        // so a quick double tap calls onShortcutTapped once.
        RxView.clicks(label).throttleFirst(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(click -> onShortcutTapped(label, click));
        label.setOnLongClickListener(this);
        View deleteButton = holder.deleteButton;
        // The position is read when the button is pressed, not at bind time, because earlier
        // removals may have shifted it. NO_POSITION means the row is already leaving, and the tap
        // is ignored.
        deleteButton.setOnClickListener(v -> {
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                onDeleteClicked(shortcut, currentPosition, v);
            }
        });
        // justAdded and shouldAnimate are read here and both cleared at the end, so each affects
        // only one bind.
        boolean neverAnimated = item.justAdded;
        if (item.editable) {
            deleteButton.setVisibility(View.VISIBLE);
            // Starts the shake only on the first bind after setEditMode; later binds leave the
            // running animation alone.
            if (item.shouldAnimate) {
                itemContainer.setAnimation(this.shakeAnimation);
                itemContainer.animate();
            }
        } else {
            // A tile that has just arrived keeps its current animation; any other tile stops a
            // shake left over from edit mode.
            if (!neverAnimated) {
                itemContainer.clearAnimation();
            }
            deleteButton.setVisibility(View.INVISIBLE);
        }
        item.shouldAnimate = false;
        item.justAdded = false;
    }

    @Override
    public ShortcutItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every tile uses the same layout, so viewType is not read.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.welcome_menu_item, parent, false);
        return new ShortcutItemViewHolder(viewGroup);
    }

    public void addShortcutDelayed(ShortcutItem item, int index) {
        // Each call waits index × 400ms, so items added with indexes 0, 1 and 2 arrive 0, 400 and
        // 800ms later.
        this.handler.postDelayed(() -> addShortcut(item), (long) (index * 400));
    }

    public void setShortcuts(List<HiddenMenuItem> shortcuts) {
        // Replaces the list with non-editable wrappers and rebinds every row; the editMode field
        // is left unchanged.
        this.shortcuts = new ArrayList(shortcuts.size());
        Iterator<HiddenMenuItem> it = shortcuts.iterator();
        while (it.hasNext()) {
            this.shortcuts.add(new ShortcutItem(it.next(), false));
        }
        notifyDataSetChanged();
    }

    public void updateShortcutNames(List<HiddenMenuItem> shortcuts) {
        // Copies icons onto the existing items by index, pairing the i-th given item with the i-th
        // shortcut. Nothing happens while the adapter's list is empty.
        List<ShortcutItem> list = this.shortcuts;
        if (list != null && list.size() > 0) {
            int i = 0;
            for (HiddenMenuItem item : shortcuts) {
                this.shortcuts.get(i).shortcut.setIcon(item.getIcon());
                i++;
            }
            notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Every item gets the new editable value and is marked to shake on its next bind, which
        // the full refresh then triggers.
        for (ShortcutItem item : this.shortcuts) {
            item.editable = editMode;
            item.shouldAnimate = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.shortcuts.size();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        this.listener.onGridLongPressed();
        return true;
    }
}
