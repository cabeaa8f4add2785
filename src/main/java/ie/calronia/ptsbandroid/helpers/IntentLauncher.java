package ie.calronia.ptsbandroid.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;

/** Starts an intent from a screen; when nothing can handle it, says so in an alert. */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    /** Whether the device has a network connection it can use now. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager manager =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void launch(Context context, FragmentManager fragmentManager, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, context.getString(R.string.error_title),
                    context.getString(R.string.error_no_app_to_open)).show(fragmentManager, "IntentLauncher");
        }
    }
}
