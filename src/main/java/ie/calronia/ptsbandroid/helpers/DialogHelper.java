/*
 * Builds dialogs as fragments so that the fragment manager can restore them, and sends results
 * back as IntResultEvent posts on the shared event bus rather than through callbacks. showDialog
 * packs its values into arguments, and CallDialog reads them back when it builds the dialog.
 */
package ie.calronia.ptsbandroid.helpers;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;

/** Shows the app's standard dialogs. */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * A message with a button that dials phoneNumber (when given) and a close button labelled
     * positiveText (OK when null). Closing posts an IntResultEvent with resultCode when given.
     */
    public static void showDialog(FragmentManager fragmentManager, String title, String message, String phoneNumber,
                                  String positiveText, Integer resultCode, String tag) {
        CallDialog dialog = new CallDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("phoneNumber", phoneNumber);
        args.putString("positiveText", positiveText);
        // A null resultCode is stored as 0, and CallDialog posts nothing for 0, so 0 cannot serve
        // as a real result.
        args.putInt("resultCode", resultCode == null ? 0 : resultCode);
        // Arguments, unlike fields, survive the fragment being recreated after a configuration
        // change.
        dialog.setArguments(args);
        dialog.show(fragmentManager, tag);
    }

    /** An alert whose OK posts an IntResultEvent with resultCode. */
    public static void showAlertDialog(FragmentManager fragmentManager, String title, String message, String buttonText,
                                       int resultCode, String tag) {
        AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, title, message, resultCode).show(fragmentManager, tag);
    }

    /** The dialog behind showDialog. */
    public static class CallDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // requireArguments throws when there are none, so this dialog must come from
            // showDialog.
            Bundle args = requireArguments();
            String phoneNumber = args.getString("phoneNumber");
            String positiveText = args.getString("positiveText");
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setNegativeButton(positiveText != null ? positiveText : getString(R.string.ok), (dialog, which) -> {
                        if (args.getInt("resultCode") != 0) {
                            EventBusHolder.getBus().post(new IntResultEvent(args.getInt("resultCode")));
                        }
                    });
            // Without a number the dialog has only the close button.
            if (phoneNumber != null) {
                // ACTION_DIAL opens the dialler with the number filled in and does not place the
                // call; spaces are stripped first, so "1 2 3" becomes "tel:123".
                builder.setPositiveButton(getString(R.string.call_number, phoneNumber),
                        (dialog, which) -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace(" ", "")))));
            }
            return builder.create();
        }
    }
}
