/*
 * Shows a one-button alert whose title, message, result code and optional button text are kept in
 * the argument bundle, so a recreated dialog is identical. The overloaded factories all route
 * through the four-argument newInstance and add cancelability, button text, or a message assembled
 * from server validation errors. Tapping the button posts an IntResultEvent only for a non-zero
 * code.
 */
package ie.calronia.ptsbandroid.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.events.bus.EventBusHolder;

import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.api.models.responses.ValidationError;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;

/**
 * An alert with a title, a message and an OK button. Closing it posts an IntResultEvent with
 * the result code it was given (none when the code is 0).
 */
public class AlertErrorDialog extends DialogFragment {

    public enum AlertType {
        ALERT,
        ERROR
    }

    /**
     * Bundle keys, prefixed with the class name so they stay distinct from other entries.
     */
    private static final String ARG_TITLE = "AlertErrorDialog.title";
    private static final String ARG_MESSAGE = "AlertErrorDialog.message";
    private static final String ARG_RESULT_CODE = "AlertErrorDialog.resultCode";
    /**
     * Set only by the button-text factory; when it is absent, onCreateDialog uses the platform OK
     * string.
     */
    private static final String ARG_BUTTON = "AlertErrorDialog.button";

    public static AlertErrorDialog newInstance(AlertType type, String title, String message) {
        // A code of 0 means the button posts no event.
        return newInstance(type, title, message, 0);
    }

    public static AlertErrorDialog newInstance(AlertType type, String title, String message, int resultCode) {
        AlertErrorDialog dialog = new AlertErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_RESULT_CODE, resultCode);
        dialog.setArguments(args);
        return dialog;
    }

    /** cancelable says whether back or an outside tap closes it. */
    public static AlertErrorDialog newInstance(AlertType type, String title, String message, int resultCode, boolean cancelable) {
        AlertErrorDialog dialog = newInstance(type, title, message, resultCode);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** With the button's text; cancelable says whether back or an outside tap closes it. */
    public static AlertErrorDialog newInstance(AlertType type, String title, String message, String button, int resultCode, boolean cancelable) {
        AlertErrorDialog dialog = newInstance(type, title, message, resultCode);
        dialog.requireArguments().putString(ARG_BUTTON, button);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** The error's title and its messages, one a line; cancelable as above. */
    public static AlertErrorDialog newInstance(AlertType type, ErrorData errorData, int resultCode, boolean cancelable) {
        // Joins each validation message with a newline, adding the separator only once something
        // is already in the builder. For example, "Amount required" and "Payee required" give
        // "Amount required\nPayee required". A null errorData or error list leaves the message
        // empty.
        StringBuilder message = new StringBuilder();
        if (errorData != null && errorData.getValidationErrors() != null) {
            for (ValidationError error : errorData.getValidationErrors()) {
                message.append(message.length() > 0 ? "\n" : "").append(error.getMessage());
            }
        }
        // The title is the error's header title, or null when there is no errorData.
        AlertErrorDialog dialog = newInstance(type, errorData == null ? null : errorData.getHeaderTitle(), message.toString(), resultCode);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_BUTTON, getString(android.R.string.ok)), (dialog, which) -> {
                    int resultCode = args.getInt(ARG_RESULT_CODE);
                    // 0 is reserved for no event, so a result code of 0 can never be reported.
                    // Dismissing by back or by an outside tap posts nothing either.
                    if (resultCode != 0) {
                        EventBusHolder.getBus().post(new IntResultEvent(resultCode));
                    }
                })
                .create();
    }
}
