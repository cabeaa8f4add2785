/*
 * Builds a padded TextView in code and fills it with the text of the AppTipsMenuFragment.Tip whose
 * index field matches the fragment argument.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shows one app tip, chosen by its index. */
public class AppTipsContentFragment extends PtsbBaseFragment {

    private static final String ARG_TIP_INDEX = "AppTipsContentFragment.tipIndex";

    public static AppTipsContentFragment newInstance(int tipIndex) {
        AppTipsContentFragment fragment = new AppTipsContentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TIP_INDEX, tipIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        // Converts 16dp to pixels: at density 2.0 this is 32 px, and the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        int index = requireArguments().getInt(ARG_TIP_INDEX);
        // Linear scan over the tips; an index with no match leaves the TextView empty rather than
        // failing.
        for (AppTipsMenuFragment.Tip tip : AppTipsMenuFragment.Tip.values()) {
            if (tip.index == index) {
                text.setText(tip.textId);
            }
        }
        return text;
    }
}
