/*
 * Builds the menu from resource arrays whose ids come through the fragment arguments. newInstance
 * stores the ids and the arrow flag, and onCreateView reads them back and builds one
 * SearchResultItem per label. It then hands the items to a ThreeLineListAdapter inside a
 * RecyclerView. The host activity must implement the adapter's click listener, because it is cast
 * to that type when the adapter is made.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nearform.ptsb.R;

import java.util.ArrayList;
import java.util.List;

import ie.calronia.ptsbandroid.adapters.ThreeLineListAdapter;
import ie.calronia.ptsbandroid.models.SearchResultItem;

/**
 * A plain menu: one row for each label of a string array, with the icon and subtitle of the same
 * position in their arrays (-1: none) and a right arrow or not. A tap goes to the host activity,
 * a ThreeLineListAdapter.OnMenuItemClickListener, with the row's position.
 */
public class SimpleMenuFragment extends PtsbBaseFragment {

    private static final String ARG_LABELS = "SimpleMenuFragment.labels";
    private static final String ARG_ICONS = "SimpleMenuFragment.icons";
    private static final String ARG_SUBTITLES = "SimpleMenuFragment.subtitles";
    private static final String ARG_RIGHT_ARROWS = "SimpleMenuFragment.rightArrows";

    /**
     * The ids travel in the arguments bundle, so a fragment the system re-creates builds the same
     * menu; pass -1 for iconsArray or subtitlesArray to leave that array out.
     */
    public static SimpleMenuFragment newInstance(int labelsArray, int iconsArray, int subtitlesArray, boolean rightArrows) {
        SimpleMenuFragment fragment = new SimpleMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LABELS, labelsArray);
        args.putInt(ARG_ICONS, iconsArray);
        args.putInt(ARG_SUBTITLES, subtitlesArray);
        args.putBoolean(ARG_RIGHT_ARROWS, rightArrows);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String[] labels = getResources().getStringArray(args.getInt(ARG_LABELS));
        // Icons and subtitles are read by the label's position. A subtitles array shorter than
        // labels throws ArrayIndexOutOfBoundsException, while a missing icon slot falls back to -1
        // through getResourceId's default.
        TypedArray icons = args.getInt(ARG_ICONS) != -1 ? getResources().obtainTypedArray(args.getInt(ARG_ICONS)) : null;
        String[] subtitles = args.getInt(ARG_SUBTITLES) != -1 ? getResources().getStringArray(args.getInt(ARG_SUBTITLES)) : null;
        List<SearchResultItem> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            // Example: labels {A, B} with icons and subtitles both -1 give two items with icon -1
            // and a null subtitle; every row gets the same arrow flag and DONT_ENFORCE matching.
            items.add(new SearchResultItem(labels[i], icons != null ? icons.getResourceId(i, -1) : -1,
                    subtitles != null ? subtitles[i] : null, null, SearchResultItem.MatchMode.DONT_ENFORCE,
                    args.getBoolean(ARG_RIGHT_ARROWS)));
        }
        // Recycled only after the loop, because getResourceId cannot be called on a recycled
        // TypedArray.
        if (icons != null) {
            icons.recycle();
        }
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_simple_menu, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Throws ClassCastException when the host activity does not implement
        // OnMenuItemClickListener.
        list.setAdapter(new ThreeLineListAdapter(items, (ThreeLineListAdapter.OnMenuItemClickListener) getActivity()));
        return list;
    }
}
