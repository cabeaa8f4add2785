package ie.calronia.ptsbandroid.ui.dialogs;

import android.os.Bundle;

import ie.calronia.ptsbandroid.helpers.DialogHelper;

/**
 * A message with a button that dials the phone number and a close button (positiveText, OK when
 * null); closing posts an IntResultEvent with resultCode when one is given.
 */
public class DiallerDialog extends DialogHelper.CallDialog {

    public static DiallerDialog newInstance(String title, String message, String phoneNumber, String positiveText,
                                            Integer resultCode) {
        DiallerDialog dialog = new DiallerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("phoneNumber", phoneNumber);
        args.putString("positiveText", positiveText);
        args.putInt("resultCode", resultCode == null ? 0 : resultCode);
        dialog.setArguments(args);
        return dialog;
    }
}
