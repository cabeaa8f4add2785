/*
 * Offers the hidden shortcuts as check boxes in a bottom sheet and posts the checked ones, in the
 * order they were checked, when add is pressed, then closes. setMenuItems may run before or after
 * the view exists: refreshItems draws only once onCreateView has made the list container, and
 * onCreateView calls it itself. Both lists are held on the fragment, so redraws keep the checks.
 * Dismiss and cancel are forwarded to the optional listeners.
 */
package ie.calronia.ptsbandroid.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.adapters.GridAdapter;
import ie.calronia.ptsbandroid.models.HiddenMenuItem;
import ie.calronia.ptsbandroid.models.events.ShortcutsSelectedEvent;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the hidden shortcuts with a check box each; "add" posts the checked ones, in the order
 * they were checked, as a ShortcutsSelectedEvent.
 */
public class ShortcutAddMenuDialog extends BottomSheetDialogFragment {

    /** A hidden shortcut offered in the menu. */
    public static class SelectableMenuItem extends GridAdapter.ShortcutItem {
        public final HiddenMenuItem item;

        public SelectableMenuItem(HiddenMenuItem item) {
            super(item, false);
            this.item = item;
        }
    }

    /**
     * menuItems is the display order; selected is a subset of it, kept in the order the boxes were
     * checked.
     */
    private final List<SelectableMenuItem> menuItems = new ArrayList<>();
    private final List<SelectableMenuItem> selected = new ArrayList<>();
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    private LinearLayout list;

    public void setMenuItems(List<HiddenMenuItem> items) {
        menuItems.clear();
        // Old selections refer to items being replaced, so they are dropped; otherwise add could
        // post items no longer shown.
        selected.clear();
        for (HiddenMenuItem item : items) {
            menuItems.add(new SelectableMenuItem(item));
        }
        // Returns false and draws nothing when the view is not built yet; onCreateView draws the
        // items later.
        refreshItems();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void showFromActivity(PtsbBaseActivity activity) {
        show(activity.getSupportFragmentManager(), "ShortcutAddMenuDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list);
        Button add = new Button(getContext());
        add.setText(R.string.welcome_shortcuts_add);
        add.setOnClickListener(v -> {
            // Posts a copy so that later changes to selected do not alter the list a subscriber
            // received.
            EventBusHolder.getBus().post(new ShortcutsSelectedEvent(new ArrayList<>(selected)));
            dismiss();
        });
        layout.addView(add);
        // Draws any items set before the view existed.
        refreshItems();
        return layout;
    }

    /** Redraws the list; false when the menu has no view yet, so the caller makes a new one. */
    public boolean refreshItems() {
        if (list == null) {
            return false;
        }
        list.removeAllViews();
        for (SelectableMenuItem menuItem : menuItems) {
            CheckBox box = new CheckBox(getContext());
            box.setText(menuItem.item.getTitle());
            // Rebuilt boxes start checked when their item is already selected, so a redraw keeps
            // the user's choices.
            box.setChecked(selected.contains(menuItem));
            box.setOnCheckedChangeListener((button, checked) -> {
                // Removing first keeps the list free of duplicates and moves a re-checked item to
                // the end. Checking B then A gives [B, A]; unchecking B and checking it again
                // gives [A, B].
                selected.remove(menuItem);
                if (checked) {
                    selected.add(menuItem);
                }
            });
            list.addView(box);
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel by back or by an outside tap is followed by a dismiss, so both listeners run in
        // that case.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
