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

    public static void launch(Context context, FragmentManager fragmentManager, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, context.getString(R.string.error_title),
                    context.getString(R.string.error_no_app_to_open)).show(fragmentManager, "IntentLauncher");
        }
    }
}
