/*
 * Shows a list of FourLineMenuItem rows in a RecyclerView and reports taps, by adapter position,
 * to one OnMenuItemClickListener. getItemViewType maps each item to a view type, and
 * onCreateViewHolder picks a layout and clickability from that type. onBindViewHolder then shows
 * or hides each optional part of the row from the item's fields. A tap goes from
 * MenuItemHolder.onClick through onItemClicked or onInactiveItemClicked to the listener given to
 * the constructor.
 */
package ie.calronia.ptsbandroid.adapters;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.models.FourLineMenuItem;

import java.util.List;

public class FourLineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FourLineMenuItem> items;
    private OnMenuItemClickListener listener;

    private void onItemClicked(int adapterPosition) {
        this.listener.onMenuItemClicked(adapterPosition);
    }

    /**
     * Forwards exactly as onItemClicked does; it is wired only to holders built as not clickable.
     */
    private void onInactiveItemClicked(int adapterPosition) {
        this.listener.onMenuItemClicked(adapterPosition);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClicked(int position);
    }

    /**
     * The list is kept by reference, not copied, so a change to it shows only after the caller
     * notifies the adapter.
     */
    public FourLineListAdapter(List<FourLineMenuItem> items, OnMenuItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The DONT_ENFORCE value gets the plain layout; any other view type gets the layout with a
        // fixed minimum height.
        if (viewType == FourLineMenuItem.MinHeightPolicy.DONT_ENFORCE.getValue()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.four_line_menu_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.four_line_menu_item_fixed_min_height, parent, false);
        }
        // 321 is the view type of inactive items, which are not clickable
        return viewType == 321 ? new MenuItemHolder(view, i -> onInactiveItemClicked(i), false) : new MenuItemHolder(view, new MenuItemHolder.OnMenuItemClickListener() {
            public final void onMenuItemClicked(int i) {
                FourLineListAdapter.this.onItemClicked(i);
            }
        }, true);
    }

    @Override
    public int getItemViewType(int position) {
        // An inactive item gets 321 whatever its height policy. An active item uses its policy's
        // int value, so rows with the same policy share recycled holders.
        return !this.items.get(position).isActive() ? 321 : this.items.get(position).getMinHeightPolicy().getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FourLineMenuItem item = this.items.get(position);
        MenuItemHolder h = (MenuItemHolder) holder;
        // Each optional text is set to GONE when null rather than left alone, because a recycled
        // holder would otherwise still show the previous row's text.
        if (item.getTitle() != null) {
            h.mTvTitle.setText(item.getTitle());
            h.mTvTitle.setVisibility(View.VISIBLE);
        } else {
            h.mTvTitle.setVisibility(View.GONE);
        }
        // -1 stands for no icon.
        if (item.getIconRes() != -1) {
            h.mIvIcon.setImageResource(item.getIconRes());
            h.mIvIcon.setVisibility(View.VISIBLE);
        } else {
            h.mIvIcon.setVisibility(View.GONE);
        }
        if (item.getSubtitle1() != null) {
            h.mTvSubtitle1.setText(item.getSubtitle1());
            h.mTvSubtitle1.setVisibility(View.VISIBLE);
        } else {
            h.mTvSubtitle1.setVisibility(View.GONE);
        }
        if (item.getSubtitle2() != null) {
            h.mTvSubtitle2.setText(item.getSubtitle2());
            h.mTvSubtitle2.setVisibility(View.VISIBLE);
        } else {
            h.mTvSubtitle2.setVisibility(View.GONE);
        }
        Logger.log(this, "subTitle3: " + item.getSubtitle3());
        if (item.getSubtitle3() != null) {
            h.mTvSubtitle3.setText(item.getSubtitle3());
            h.mTvSubtitle3.setVisibility(View.VISIBLE);
        } else {
            h.mTvSubtitle3.setVisibility(View.GONE);
        }
        if (!item.hasRightArrow()) {
            h.mIvRightArrow.setVisibility(View.GONE);
        } else {
            h.mIvRightArrow.setVisibility(View.VISIBLE);
        }
        // The divider is indented 16dp from the left only when the row shows a right arrow and is
        // not the last row; otherwise it starts at the left edge. With 5 items, position 4 gets 0
        // even with an arrow. Unit 1 is COMPLEX_UNIT_DIP, so 16 becomes 32px on a screen with
        // density 2.0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.mDivider.getLayoutParams();
        layoutParams.setMargins((int) TypedValue.applyDimension(1, (float) ((!item.hasRightArrow() || position >= this.items.size() - 1) ? 0 : 16), h.mDivider.getContext().getResources().getDisplayMetrics()), 0, 0, 0);
    }

    /**
     * Holds the row views bound by ButterKnife and passes a tap to its own listener, with the
     * holder's adapter position.
     */
    public static class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.account_details_item_divider)
        View mDivider;
        @BindView(R.id.icon)
        ImageView mIvIcon;
        @BindView(R.id.right_arrow)
        ImageView mIvRightArrow;
        @BindView(R.id.text_container)
        LinearLayout mLlTextContainer;
        @BindView(R.id.menu_item_subtitle1)
        TextView mTvSubtitle1;
        @BindView(R.id.menu_item_subtitle2)
        TextView mTvSubtitle2;
        @BindView(R.id.menu_item_subtitle3)
        TextView mTvSubtitle3;
        @BindView(R.id.menu_item_title)
        TextView mTvTitle;
        private OnMenuItemClickListener listener;

        MenuItemHolder(View itemView, OnMenuItemClickListener listener, boolean clickable) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;
            // setOnClickListener makes the view clickable, so setClickable must come after it for
            // a false value to stick.
            itemView.setOnClickListener(this);
            itemView.setClickable(clickable);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed;
            // it is passed on unchanged.
            this.listener.onMenuItemClicked(getAdapterPosition());
        }

        public interface OnMenuItemClickListener {
            void onMenuItemClicked(int position);
        }
    }
}
