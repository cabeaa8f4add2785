/*
 * Builds a vertical list of TextViews in code, one per Tip in declaration order, and hands a
 * tapped tip to its host AppTipsActivity. AppTipsContentFragment also reads the Tip enum and finds
 * a tip's text by its index field.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.ui.activities.AppTipsActivity;

/** Lists the app tips; a tap opens the tip in AppTipsActivity. */
public class AppTipsMenuFragment extends PtsbBaseFragment {

    /** The tips, each with its position, title and text. */
    public enum Tip {
        SHORTCUTS(0, R.string.app_tip_shortcuts_title, R.string.app_tip_shortcuts_text),
        SECURITY(1, R.string.app_tip_security_title, R.string.app_tip_security_text),
        MESSAGES(2, R.string.app_tip_messages_title, R.string.app_tip_messages_text);

        /**
         * The value AppTipsContentFragment matches against. In the three constants it equals the
         * ordinal, but lookups compare this field, not ordinal().
         */
        public final int index;
        public final int titleId;
        public final int textId;

        Tip(int index, int titleId, int textId) {
            this.index = index;
            this.titleId = titleId;
            this.textId = textId;
        }
    }

    public static AppTipsMenuFragment newInstance() {
        return new AppTipsMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels, the same padding the content fragment uses.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (Tip tip : Tip.values()) {
            TextView item = new TextView(getContext());
            item.setPadding(padding, padding, padding, padding);
            item.setText(tip.titleId);
            // The cast requires the host to be AppTipsActivity; any other host throws
            // ClassCastException on tap.
            item.setOnClickListener(v -> ((AppTipsActivity) requireActivity()).onTipClick(tip));
            list.addView(item);
        }
        return list;
    }
}
