/*
 * Fills the view fields of a FourLineListAdapter.MenuItemHolder from an inflated row. It looks up
 * each view by id and casts it, so the holder's fields are ready as soon as this constructor
 * returns.
 */
package ie.calronia.ptsbandroid.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class FourLineListAdapter$MenuItemHolder_ViewBinding implements Unbinder {
    /**
     * Each lookup fails with an error naming the quoted field when the id is missing from the row
     * layout or the view is of another type. The divider is kept as a plain View, with no cast.
     */
    public FourLineListAdapter$MenuItemHolder_ViewBinding(FourLineListAdapter.MenuItemHolder target, View view) {
        target.mIvIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'mIvIcon'", ImageView.class);
        target.mIvRightArrow = Utils.findRequiredViewAsType(view, R.id.right_arrow, "field 'mIvRightArrow'", ImageView.class);
        target.mLlTextContainer = Utils.findRequiredViewAsType(view, R.id.text_container, "field 'mLlTextContainer'", LinearLayout.class);
        target.mTvSubtitle1 = Utils.findRequiredViewAsType(view, R.id.menu_item_subtitle1, "field 'mTvSubtitle1'", TextView.class);
        target.mTvSubtitle2 = Utils.findRequiredViewAsType(view, R.id.menu_item_subtitle2, "field 'mTvSubtitle2'", TextView.class);
        target.mTvSubtitle3 = Utils.findRequiredViewAsType(view, R.id.menu_item_subtitle3, "field 'mTvSubtitle3'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(view, R.id.menu_item_title, "field 'mTvTitle'", TextView.class);
        target.mDivider = Utils.findRequiredView(view, R.id.account_details_item_divider, "field 'mDivider'");
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
