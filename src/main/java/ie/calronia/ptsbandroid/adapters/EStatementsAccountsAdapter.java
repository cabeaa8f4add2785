package ie.calronia.ptsbandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.nearform.ptsb.R;

import java.util.ArrayList;

import ie.calronia.ptsbandroid.models.AccountGroup;

/**
 * The accounts of an eStatements screen in titled groups (an expandable list of the
 * advrecyclerview library). Each account row is a label; a tap hands it to the listener, which
 * answers the row's new selection state. The indicator at the row's end is an arrow (the row
 * opens something) or a check mark shown while the row is selected.
 */
public class EStatementsAccountsAdapter
        extends AbstractExpandableItemAdapter<EStatementsAccountsAdapter.GroupViewHolder, EStatementsAccountsAdapter.AccountViewHolder> {

    public enum SelectionState {
        NOT_SELECTED,
        SELECTED
    }

    public enum IndicatorType {
        ARROW,
        CHECK
    }

    /** The screen behind the list: it acts on a tapped account and knows each one's state. */
    public interface AccountListener {
        SelectionState selectAccount(String header);

        SelectionState getAccountState(String header);
    }

    private final Context context;
    private final ArrayList<AccountGroup> groups;
    private final IndicatorType indicatorType;
    private final AccountListener listener;

    public EStatementsAccountsAdapter(Context context, ArrayList<AccountGroup> groups, IndicatorType indicatorType,
                                      AccountListener listener) {
        this.context = context;
        this.groups = groups;
        this.indicatorType = indicatorType;
        this.listener = listener;
        // the expandable item manager needs stable ids
        setHasStableIds(true);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.account_details_item_header, parent, false));
    }

    @Override
    public AccountViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.estatements_account_item, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        holder.title.setText(groups.get(groupPosition).getTitle());
    }

    @Override
    public void onBindChildViewHolder(AccountViewHolder holder, int groupPosition, int childPosition, int viewType) {
        String label = groups.get(groupPosition).getItems().get(childPosition);
        holder.name.setText(label);
        showIndicator(holder, listener.getAccountState(label));
        holder.itemView.setOnClickListener(view -> showIndicator(holder, listener.selectAccount(label)));
    }

    private void showIndicator(AccountViewHolder holder, SelectionState state) {
        if (indicatorType == IndicatorType.ARROW) {
            holder.indicator.setText(R.string.estatements_indicator_arrow);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setText(R.string.estatements_indicator_check);
            holder.indicator.setVisibility(state == SelectionState.SELECTED ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Groups stay as the screen set them: a tap on a group's title neither opens nor closes it. */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

    public static class GroupViewHolder extends AbstractExpandableItemViewHolder {
        final TextView title;

        GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.account_details_list_item_header_title);
        }
    }

    public static class AccountViewHolder extends AbstractExpandableItemViewHolder {
        final TextView name;
        final TextView indicator;

        AccountViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.estatements_account_name);
            indicator = itemView.findViewById(R.id.estatements_account_indicator);
        }
    }
}
