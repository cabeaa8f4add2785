package ie.calronia.ptsbandroid.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.models.events.IntResultEvent;

/**
 * A question with an action button and a cancel button. The action posts an IntResultEvent with
 * the result code it was given; cancel posts one with 0 when asked to, else nothing.
 */
public class ActionCancelDialog extends DialogFragment {

    private static final String ARG_TITLE = "ActionCancelDialog.title";
    private static final String ARG_MESSAGE = "ActionCancelDialog.message";
    private static final String ARG_POSITIVE = "ActionCancelDialog.positive";
    private static final String ARG_NEGATIVE = "ActionCancelDialog.negative";
    private static final String ARG_RESULT_CODE = "ActionCancelDialog.resultCode";
    private static final String ARG_POST_CANCEL = "ActionCancelDialog.postCancel";

    public static ActionCancelDialog newInstance(String title, String message, String positive, String negative, int resultCode) {
        return newInstanceWithOptions(title, message, positive, negative, resultCode, true, false);
    }

    /** cancelable: back or an outside tap closes it; postCancelResult: cancel posts result 0. */
    public static ActionCancelDialog newInstanceWithOptions(String title, String message, String positive, String negative,
                                                            int resultCode, boolean cancelable, boolean postCancelResult) {
        ActionCancelDialog dialog = new ActionCancelDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        args.putInt(ARG_RESULT_CODE, resultCode);
        args.putBoolean(ARG_POST_CANCEL, postCancelResult);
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
                .setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> {
                    if (args.getBoolean(ARG_POST_CANCEL)) {
                        EventBusHolder.getBus().post(new IntResultEvent(0));
                    }
                })
                .create();
    }
}
