package ie.calronia.ptsbandroid.base.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ie.calronia.ptsbandroid.data.lookup.LookupItem;

import java.util.ArrayList;
import java.util.List;

/** A list of options to pick one from; the picked option's key and value go to the listener. */
public class ListPickerFragment extends DialogFragment {

    private static final String ARG_KEYS = "keys";
    private static final String ARG_VALUES = "values";
    private static final String ARG_SELECTED = "selected";

    public interface OnSelectListener {
        void onSelect(String key, String value);
    }

    private OnSelectListener onSelectListener;

    /** The options in the given order, the one with selectedKey checked. */
    public static ListPickerFragment newInstance(List<LookupItem> items, String selectedKey) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        if (items != null) {
            for (LookupItem item : items) {
                keys.add(item.getKey());
                values.add(item.getValue());
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_KEYS, keys);
        args.putStringArrayList(ARG_VALUES, values);
        args.putString(ARG_SELECTED, selectedKey);
        ListPickerFragment fragment = new ListPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> keys = requireArguments().getStringArrayList(ARG_KEYS);
        ArrayList<String> values = requireArguments().getStringArrayList(ARG_VALUES);
        int checked = keys.indexOf(requireArguments().getString(ARG_SELECTED));
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(values.toArray(new String[0]), checked, (dialog, which) -> {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(keys.get(which), values.get(which));
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
