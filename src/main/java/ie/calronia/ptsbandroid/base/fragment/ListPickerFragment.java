/*
 * Options travel in the fragment arguments as two parallel string lists, one of keys and one of
 * labels, so a recreated dialog rebuilds the same list. The two factories differ only in adding
 * the selected key or the search flag and header. onCreateDialog builds the list, plus the
 * optional header and search box, in code. filter then fills the adapter and keeps shown, which
 * maps each visible row back to its index in the full lists, and a row tap uses that map to return
 * the matching key and label.
 */
package ie.calronia.ptsbandroid.base.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import ie.calronia.ptsbandroid.data.lookup.LookupItem;

/**
 * A dialog listing lookup options (the selected one checked); tapping one hands its key and value
 * to the OnSelectListener and closes the dialog. The search form adds a header and a box that
 * filters the options by the text typed.
 */
public class ListPickerFragment extends DialogFragment {

    public interface OnSelectListener {
        void onSelect(String key, String value);
    }

    private static final String ARG_KEYS = "keys";
    private static final String ARG_VALUES = "values";
    private static final String ARG_SELECTED = "selected";
    private static final String ARG_SEARCH = "search";
    private static final String ARG_HEADER = "header";

    /**
     * The listener is held only in this field, not in the arguments, so a dialog the system
     * recreates has none until it is set again. A tap then only dismisses.
     */
    private OnSelectListener onSelectListener;

    public static ListPickerFragment newInstance(List<LookupItem> options, String selectedKey) {
        ListPickerFragment fragment = new ListPickerFragment();
        Bundle args = options(options);
        args.putString(ARG_SELECTED, selectedKey);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListPickerFragment newSearchInstance(List<LookupItem> options, Boolean search, String header) {
        ListPickerFragment fragment = new ListPickerFragment();
        Bundle args = options(options);
        // Boolean.TRUE.equals turns a null flag into false instead of failing on unboxing.
        args.putBoolean(ARG_SEARCH, Boolean.TRUE.equals(search));
        args.putString(ARG_HEADER, header);
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle options(List<LookupItem> options) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (options != null) {
            for (LookupItem item : options) {
                keys.add(item.getKey());
                values.add(item.getValue());
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_KEYS, keys);
        args.putStringArrayList(ARG_VALUES, values);
        return args;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * Maps each row position to an option index for the current filter. For example, labels Cork,
     * Dublin, Kerry with query "r" give [0, 2].
     */
    private final ArrayList<Integer> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<String> keys = args.getStringArrayList(ARG_KEYS);
        ArrayList<String> values = args.getStringArrayList(ARG_VALUES);
        // The adapter starts empty, and filter adds the labels. The single-choice row layout shows
        // which row is checked.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(requireContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        if (args.getBoolean(ARG_SEARCH)) {
            TextView header = new TextView(requireContext());
            header.setText(args.getString(ARG_HEADER));
            content.addView(header);
            EditText search = new EditText(requireContext());
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The list is filtered again on every edit, so it follows the box as the user
                    // types.
                    filter(s.toString());
                }
            });
            content.addView(search);
        }
        content.addView(list);
        // This must run after the adapter and list exist. An empty query matches every label, so
        // all options show at first.
        filter("");
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position counts only the filtered rows. In the example above, row 1 maps through
            // shown to index 2, giving Kerry's key and label.
            int index = shown.get(position);
            if (onSelectListener != null) onSelectListener.onSelect(keys.get(index), values.get(index));
            dismiss();
        });
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }

    /** Shows the options whose text contains the query (any case), the selected one checked. */
    private void filter(String query) {
        Bundle args = requireArguments();
        ArrayList<String> keys = args.getStringArrayList(ARG_KEYS);
        ArrayList<String> values = args.getStringArrayList(ARG_VALUES);
        // The query is trimmed and lower-cased in the default locale, as each label is, so
        // matching ignores case and spaces around the query.
        String needle = query.trim().toLowerCase();
        shown.clear();
        adapter.clear();
        // Checks are cleared along with the rows, since check state is held by position and a new
        // filter moves positions.
        list.clearChoices();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).toLowerCase().contains(needle)) {
                shown.add(i);
                adapter.add(values.get(i));
                // shown.size() - 1 is the row just added. The search form stores no selected key,
                // so getString gives null there and no row is checked.
                if (keys.get(i).equals(args.getString(ARG_SELECTED))) list.setItemChecked(shown.size() - 1, true);
            }
        }
    }
}
