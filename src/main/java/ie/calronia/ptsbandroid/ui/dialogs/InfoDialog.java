package ie.calronia.ptsbandroid.ui.dialogs;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * An information alert: AlertErrorDialog's title, message and one button (the button's text given),
 * which also tells a listener when it has been dismissed.
 */
public class InfoDialog extends AlertErrorDialog {

    private DialogInterface.OnDismissListener onDismissListener;

    /** resultCode is posted as an IntResultEvent when the button is tapped (none when 0). */
    public static InfoDialog newInstance(String title, String message, String button, int resultCode, boolean cancelable) {
        InfoDialog dialog = new InfoDialog();
        dialog.setArguments(AlertErrorDialog.newInstance(AlertType.ALERT, title, message, button, resultCode, cancelable)
                .getArguments());
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
