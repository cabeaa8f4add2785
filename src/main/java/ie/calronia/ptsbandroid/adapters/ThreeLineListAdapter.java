/*
 * Each row is inflated once from the three-line layout and its views are looked up once in the
 * holder. Binding then fills those views from the item at that position. The click handler is
 * fixed when the holder is created and reads the row's position only at tap time, so a tap reports
 * where the row is now, not where it was first bound.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

import java.util.List;

import ie.calronia.ptsbandroid.models.SearchResultItem;

/**
 * Binds SearchResultItem rows: title, icon and two subtitles, each hidden when absent. The list is
 * held as given, so a change to it shows after a notify call. A tap reports the row's position.
 */
public class ThreeLineListAdapter extends RecyclerView.Adapter<ThreeLineListAdapter.MenuItemHolder> {

    public interface OnMenuItemClickListener {
        void onMenuItemClicked(int position);
    }

    private final List<SearchResultItem> items;
    private final OnMenuItemClickListener listener;

    public ThreeLineListAdapter(List<SearchResultItem> items, OnMenuItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.three_line_menu_item, parent, false);
        return new MenuItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuItemHolder holder, int position) {
        SearchResultItem item = items.get(position);
        setText(holder.title, item.getTitle());
        setText(holder.subtitle1, item.getSubtitle1());
        setText(holder.subtitle2, item.getSubtitle2());
        // -1 marks an item with no icon, and the view is then GONE so it takes no room in the row.
        if (item.getIconRes() != -1) {
            holder.icon.setImageResource(item.getIconRes());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // This is set on every bind, like the icon and texts, so a recycled row never keeps the
        // arrow or lines of the item it showed before.
        holder.rightArrow.setVisibility(item.hasRightArrow() ? View.VISIBLE : View.GONE);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Hiding on null also clears a line that a recycled row showed for its former item.
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    /**
     * This holder is not static, so its click handler can reach the adapter's listener.
     */
    class MenuItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView rightArrow;
        final TextView title;
        final TextView subtitle1;
        final TextView subtitle2;

        MenuItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            rightArrow = itemView.findViewById(R.id.right_arrow);
            title = itemView.findViewById(R.id.menu_item_title);
            subtitle1 = itemView.findViewById(R.id.menu_item_subtitle1);
            subtitle2 = itemView.findViewById(R.id.menu_item_subtitle2);
            // NO_POSITION (-1) while the row is being removed: such a tap is dropped.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onMenuItemClicked(position);
                }
            });
        }
    }
}
