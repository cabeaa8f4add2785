/*
 * Binds a GridAdapter.ShortcutItemViewHolder. It looks up the holder's delete button, badge and
 * text container by id, and any lookup fails with the quoted field name if the view is missing or
 * of the wrong type. It also reads the circle size dimension in whole pixels for the holder's
 * outline math.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class GridAdapter$ShortcutItemViewHolder_ViewBinding implements Unbinder {
    public GridAdapter$ShortcutItemViewHolder_ViewBinding(GridAdapter.ShortcutItemViewHolder target, View view) {
        target.deleteButton = Utils.findRequiredView(view, R.id.welcome_menu_flow_item_delete, "field 'deleteButton'");
        target.badge = Utils.findRequiredViewAsType(view, R.id.welcome_menu_flow_item_badge, "field 'badge'", TextView.class);
        target.textViewContainer = Utils.findRequiredViewAsType(view, R.id.welcome_menu_item_container, "field 'textViewContainer'", ViewGroup.class);
        target.welcomeShortcutCircleSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.welcome_shortcut_circle_size);
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
