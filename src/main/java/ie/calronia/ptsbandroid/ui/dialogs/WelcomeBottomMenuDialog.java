/*
 * Shows the shortcut-management bottom sheet with edit, add and reset options, each posting a
 * BottomMenuActionEvent with its action. The sheet does not close itself on a tap; it subscribes
 * to the bus between onStart and onStop and closes when a BottomMenuDismissEvent arrives. Reset is
 * hidden while the hosting MainActivity reports the shortcuts in default order, and the host can
 * ask again through updateResetVisibility.
 */
package ie.calronia.ptsbandroid.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.models.events.BottomMenuActionEvent;
import ie.calronia.ptsbandroid.models.events.BottomMenuDismissEvent;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;

/**
 * The manage-shortcuts menu: edit, add and reset. Reset shows only while the grid differs from
 * the default order. A choice is posted as a BottomMenuActionEvent.
 */
public class WelcomeBottomMenuDialog extends BottomSheetDialogFragment {

    /**
     * Null until onCreateView runs; updateResetVisibility uses that to tell whether a view exists.
     */
    private TextView resetView;

    public void showFromActivity(MainActivity activity) {
        show(activity.getSupportFragmentManager(), "WelcomeBottomMenuDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(option(R.string.welcome_shortcuts_edit, BottomMenuActionEvent.ACTION_EDIT));
        layout.addView(option(R.string.welcome_shortcuts_add, BottomMenuActionEvent.ACTION_ADD));
        resetView = option(R.string.welcome_shortcuts_reset, BottomMenuActionEvent.ACTION_RESET);
        layout.addView(resetView);
        // Runs after resetView is assigned, so the first drawing already has the right visibility.
        updateResetVisibility();
        return layout;
    }

    private TextView option(int textId, int action) {
        TextView view = new TextView(getContext());
        // 16dp converted to pixels and truncated: a density of 2.0 gives 32 and 2.625 gives 42.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(textId);
        view.setOnClickListener(v -> EventBusHolder.getBus().post(new BottomMenuActionEvent(action)));
        return view;
    }

    /** Shows or hides reset; false when the menu has no view yet, so the caller makes a new one. */
    public boolean updateResetVisibility() {
        // Also returns false when the host is not a MainActivity, since only that activity can
        // report the shortcut order.
        if (resetView == null || !(getActivity() instanceof MainActivity)) {
            return false;
        }
        resetView.setVisibility(((MainActivity) getActivity()).checkShortcutsOnDefaultOrder() ? View.GONE : View.VISIBLE);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, and unregistered in onStop, so each start matches exactly
        // one stop and a stopped sheet receives no events.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onDismissRequested(BottomMenuDismissEvent event) {
        // Unlike dismiss, this does not throw when the host has already saved its state.
        dismissAllowingStateLoss();
    }
}
