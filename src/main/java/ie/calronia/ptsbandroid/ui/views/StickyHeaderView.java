package ie.calronia.ptsbandroid.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nearform.ptsb.R;

/**
 * The title of the list group at the top of a scrolling list, kept on top of it. The header
 * layout is inflated into two containers over the list: the header, which shows the current
 * group's title, and the replacement, which shows the next group's title right under the header
 * while the next group pushes the header up and out. The layout's title view is
 * R.id.account_details_list_item_header_title.
 */
public class StickyHeaderView {

    private final View headerView;
    private final View replacementView;
    private final TextView headerTextView;
    private final TextView replacementTextView;
    private boolean hidden;

    public StickyHeaderView(Context context, int layoutId, FrameLayout headerContainer, FrameLayout replacementContainer) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(layoutId, headerContainer, false);
        replacementView = inflater.inflate(layoutId, replacementContainer, false);
        headerContainer.addView(headerView);
        replacementContainer.addView(replacementView);
        headerTextView = headerView.findViewById(R.id.account_details_list_item_header_title);
        replacementTextView = replacementView.findViewById(R.id.account_details_list_item_header_title);
        resetPosition();
    }

    /** The header's height in pixels, measured if it has not been laid out yet. */
    public int getHeaderHeight() {
        if (headerView.getHeight() > 0) {
            return headerView.getHeight();
        }
        headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return headerView.getMeasuredHeight();
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getReplacementView() {
        return replacementView;
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }

    public TextView getReplacementTextView() {
        return replacementTextView;
    }

    /** Back at the top with the next title hidden, and the header out of sight until a title is set. */
    public void hide() {
        resetPosition();
        hidden = true;
        headerView.setVisibility(View.INVISIBLE);
    }

    /** A header that hide() took away shows again with a title. */
    public void setTitle(String title) {
        headerTextView.setText(title);
        if (hidden && title != null && !title.isEmpty()) {
            hidden = false;
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The last row of the current group is at the top of the list, offsetY pixels from its resting
     * place (0 down to -childHeight as it scrolls away). The next group starts right under that
     * row, at childHeight + offsetY: once that is closer to the top than the header is high, the
     * header is pushed up by the difference and the next title follows right under it.
     */
    public void updatePosition(int headerHeight, int childHeight, int offsetY, String nextTitle) {
        int push = Math.min(0, childHeight + offsetY - headerHeight);
        headerView.setTranslationY(push);
        replacementTextView.setText(nextTitle);
        replacementView.setTranslationY(push + headerHeight);
        replacementView.setVisibility(push < 0 && nextTitle != null && !nextTitle.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /** Puts the header back at the top and hides the next title. */
    public void resetPosition() {
        headerView.setTranslationY(0);
        replacementView.setTranslationY(0);
        replacementView.setVisibility(View.INVISIBLE);
    }
}
