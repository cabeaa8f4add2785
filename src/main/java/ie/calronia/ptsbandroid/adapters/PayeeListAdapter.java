/*
 * Lists payees in a RecyclerView with sticky section headers from the sticky-headers library. Each
 * PayeeListItem carries a header position that points at the item holding its section title.
 * getHeaderId and onBindHeaderViewHolder both follow that pointer, so items with the same header
 * position are grouped under one header. onBindViewHolder fills each payee row from whichever
 * account the item holds, and a tap reports the row's adapter position through MenuItemHolder to
 * the constructor's listener.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nearform.ptsb.R;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import ie.calronia.api.models.InternationalTransferAccount;
import ie.calronia.api.models.ThirdPartyTransferAccount;
import ie.calronia.ptsbandroid.models.PayeeListItem;

import java.util.List;

/**
 * onCreateHeaderViewHolder inflates a header holder, getHeaderId gives a header id for a position,
 * and onBindHeaderViewHolder sets the header title.
 */
public class PayeeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private List<PayeeListItem> items;
    private OnMenuItemClickListener listener;
    /**
     * Decides for every row whether the right arrow is shown; it is set once, at construction.
     */
    private boolean showArrows;

    private void onItemClicked(int adapterPosition) {
        this.listener.onMenuItemClicked(adapterPosition);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClicked(int position);
    }

    /**
     * The list is kept by reference, not copied, so the caller must notify the adapter after
     * changing it.
     */
    public PayeeListAdapter(List<PayeeListItem> items, OnMenuItemClickListener listener, boolean showArrows) {
        this.items = items;
        this.listener = listener;
        this.showArrows = showArrows;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only payee rows are created here; headers come from onCreateHeaderViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payee_menu_item, parent, false);
        return new MenuItemHolder(view, i -> onItemClicked(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.payee_menu_item_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayeeListItem item = this.items.get(position);
        // Both texts start empty, so a row whose item has neither account clears the texts instead
        // of keeping a recycled row's values.
        String payeeName = "";
        String payeeInfo = "";
        // A header holder is hidden and collapsed to zero height.
        if (holder instanceof HeaderItemHolder) {
            HeaderItemHolder h = (HeaderItemHolder) holder;
            h.mHeaderRoot.setVisibility(View.GONE);
            h.mHeaderRoot.getLayoutParams().height = 0;
            return;
        }
        if (holder instanceof MenuItemHolder) {
            MenuItemHolder h2 = (MenuItemHolder) holder;
            InternationalTransferAccount internationalAccount = item.getInternationalAccount();
            ThirdPartyTransferAccount thirdPartyAccount = item.getThirdPartyAccount();
            // The international account wins when both are set. Its info line joins country and
            // currency, so "Ireland" and "EUR" give "Ireland, EUR account". A third-party account
            // leaves the info line empty.
            if (internationalAccount != null) {
                payeeName = internationalAccount.getMaskedAccountNameDigits();
                payeeInfo = internationalAccount.getCountry() + ", " + internationalAccount.getCurrency() + " account";
            } else if (thirdPartyAccount != null) {
                payeeName = thirdPartyAccount.getMaskedAccount();
            }
            h2.mTvPayeeName.setText(payeeName);
            h2.mTvPayeeInfo.setText(payeeInfo);
            h2.mRightArrow.setVisibility(this.showArrows ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        PayeeListItem item = this.items.get(position);
        // The header id is the index of the item that holds the section title, so every item
        // pointing at the same index shares one header. If items 0 to 3 all point at 0 and item 0
        // has a title, each gets id 0. A null title gives -1.
        if (this.items.get(item.getHeaderPosition()).getHeaderTitle() != null) {
            return (long) item.getHeaderPosition();
        }
        return -1;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The title comes from the item at the header position, not from the item at position.
        PayeeListItem item = this.items.get(position);
        ((HeaderItemHolder) holder).mTvHeaderTitle.setText(this.items.get(item.getHeaderPosition()).getHeaderTitle());
    }

    /**
     * Holds the header row's root layout and title text.
     */
    static class HeaderItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.payee_item_header_root)
        LinearLayout mHeaderRoot;
        @BindView(R.id.payee_item_header_title)
        TextView mTvHeaderTitle;

        HeaderItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds one payee row's views and passes its adapter position to its listener on a tap.
     */
    public static class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.right_arrow)
        ImageView mRightArrow;
        @BindView(R.id.payee_menu_item_payee_info)
        TextView mTvPayeeInfo;
        @BindView(R.id.payee_menu_item_payee_name)
        TextView mTvPayeeName;
        private OnMenuItemClickListener listener;

        MenuItemHolder(View itemView, OnMenuItemClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.listener = listener;
            // The whole row is the tap target.
            itemView.setOnClickListener(this);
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
