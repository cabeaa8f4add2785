/*
 * Alert dialog whose positive button posts a UserInteractionEvent and whose negative button
 * records an analytics tap and posts an OAuthTimeoutEvent on the shared bus. Creating the dialog
 * schedules a self-dismiss 40 seconds later on a main-thread handler. onDismiss cancels that
 * timer, so it closes only a dialog still open.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;

import ie.calronia.api.auth.OAuthTimeoutEvent;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.ui.fragments.BaseDialogFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InactivityAlertDialog extends BaseDialogFragment {
    public static final Companion companion = new Companion(null);
    /**
     * Static main-looper handler shared by all instances; its no-op callback does not change how
     * posted Runnables run.
     */
    private static final Handler dismissHandler = new Handler(Looper.getMainLooper(), NoOpHandlerCallback.INSTANCE);
    private final Runnable alertTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log(this, "Alert timeout");
            // The timer dismisses only a dialog that is still showing in a resumed fragment; a
            // paused fragment is left alone.
            if (getDialog() != null) {
                Dialog dialog = getDialog();
                if (dialog.isShowing() && isResumed()) {
                    dismiss();
                }
            }
        }
    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final InactivityAlertDialog newInstance() {
            return new InactivityAlertDialog();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialogBuild = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_dialog_error).setTitle(R.string.inactivity_alert_title).setMessage(R.string.dp_inactivity_alert_message).setPositiveButton(R.string.inactivity_alert_positive_button, PostEventClickListener.INSTANCE).setNegativeButton(R.string.dp_inactivity_alert_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                AnalyticsTracker.getInstance().trackButton(InactivityAlertDialog.this.getString(R.string.analytics_button_inactivity_logout), InactivityAlertDialog.this.getString(R.string.analytics_placement_bottom_centre));
                EventBusHolder.getBus().post(new OAuthTimeoutEvent());
            }
        }).create();
        // 40000 ms equals 40 seconds; each call of onCreateDialog schedules its own timer.
        dismissHandler.postDelayed(this.alertTimeoutRunnable, 40000L);
        return alertDialogBuild;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Cancels this instance's pending timer before the base dismissal runs.
        dismissHandler.removeCallbacks(this.alertTimeoutRunnable);
        super.onDismiss(dialogInterface);
    }
}
