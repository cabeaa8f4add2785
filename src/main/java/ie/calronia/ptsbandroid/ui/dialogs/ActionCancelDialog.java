package ie.calronia.ptsbandroid.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.events.bus.EventBusHolder;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;

/**
 * An alert that offers an action: a title, a message, the action's button, which posts the result
 * code as an IntResultEvent, and a button that only closes it.
 */
public class ActionCancelDialog extends DialogFragment {

    private static final String ARG_TITLE = "ActionCancelDialog.title";
    private static final String ARG_MESSAGE = "ActionCancelDialog.message";
    private static final String ARG_POSITIVE = "ActionCancelDialog.positive";
    private static final String ARG_NEGATIVE = "ActionCancelDialog.negative";
    private static final String ARG_RESULT_CODE = "ActionCancelDialog.resultCode";

    /** cancelable says whether back or an outside tap closes it. */
    public static ActionCancelDialog newInstance(String title, String message, String positive, String negative,
                                                 int resultCode, boolean cancelable) {
        ActionCancelDialog dialog = new ActionCancelDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        args.putInt(ARG_RESULT_CODE, resultCode);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) ->
                        EventBusHolder.getBus().post(new IntResultEvent(args.getInt(ARG_RESULT_CODE))))
                .setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> dialog.dismiss())
                .create();
    }
}
