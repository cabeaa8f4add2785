/*
 * Builds a two-button question whose setup lives wholly in the fragment's argument bundle, so a
 * dialog recreated by the system looks and answers the same. The factories layer on the base
 * newInstance: one adds the outside-tap and back options, and one adds analytics names.
 * onCreateDialog reads the bundle and wires both buttons to answer, which optionally tracks the
 * tap and then posts an IntResultEvent on the shared bus.
 */
package ie.calronia.ptsbandroid.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;

/**
 * A question with an action and a cancel button. The action posts an IntResultEvent with the
 * dialog's result code; cancel posts -1. A tracked one reports which button was tapped.
 */
public class ActionCancelDialog extends DialogFragment {

    /**
     * Bundle keys, prefixed with the class name so they stay distinct from other entries in the
     * argument bundle.
     */
    private static final String ARG_TITLE = "ActionCancelDialog.title";
    private static final String ARG_MESSAGE = "ActionCancelDialog.message";
    private static final String ARG_ACTION = "ActionCancelDialog.action";
    private static final String ARG_CANCEL = "ActionCancelDialog.cancel";
    private static final String ARG_RESULT_CODE = "ActionCancelDialog.resultCode";
    private static final String ARG_ACTION_TRACKING = "ActionCancelDialog.actionTracking";
    private static final String ARG_CANCEL_TRACKING = "ActionCancelDialog.cancelTracking";
    /**
     * Only newInstanceWithOptions sets this key; without it, onCreateDialog falls back to
     * isCancelable().
     */
    private static final String ARG_CANCEL_ON_TOUCH_OUTSIDE = "ActionCancelDialog.cancelOnTouchOutside";

    public static ActionCancelDialog newInstance(String title, String message, String action, String cancel, int resultCode) {
        ActionCancelDialog dialog = new ActionCancelDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_ACTION, action);
        args.putString(ARG_CANCEL, cancel);
        args.putInt(ARG_RESULT_CODE, resultCode);
        dialog.setArguments(args);
        return dialog;
    }

    /** As newInstance; cancelable: back closes it, cancelOnTouchOutside: so does a tap outside it. */
    public static ActionCancelDialog newInstanceWithOptions(String title, String message, String action, String cancel, int resultCode,
                                                            boolean cancelable, boolean cancelOnTouchOutside) {
        ActionCancelDialog dialog = newInstance(title, message, action, cancel, resultCode);
        // requireArguments returns the bundle that newInstance just set, so this adds to the same
        // arguments instead of replacing them.
        dialog.requireArguments().putBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** As newInstance; a tap on either button is reported under its analytics name. */
    public static ActionCancelDialog newTrackedInstance(String title, String message, String action, String cancel, int resultCode,
                                                        String actionTracking, String cancelTracking) {
        // Tracking names go into the arguments too, so a recreated dialog still reports its taps.
        ActionCancelDialog dialog = newInstance(title, message, action, cancel, resultCode);
        dialog.requireArguments().putString(ARG_ACTION_TRACKING, actionTracking);
        dialog.requireArguments().putString(ARG_CANCEL_TRACKING, cancelTracking);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog alertDialog = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_ACTION), (dialog, which) -> answer(args.getString(ARG_ACTION_TRACKING), args.getInt(ARG_RESULT_CODE)))
                .setNegativeButton(args.getString(ARG_CANCEL), (dialog, which) -> answer(args.getString(ARG_CANCEL_TRACKING), -1))
                .create();
        // With no explicit option, an outside tap follows the cancelable flag, which is true
        // unless setCancelable(false) was called. Closing by back or by an outside tap runs
        // neither button listener, so no IntResultEvent is posted.
        alertDialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, isCancelable()));
        return alertDialog;
    }

    /**
     * Listeners tell the buttons apart only by the posted value, so an action result code of -1
     * reads the same as cancel. tracking is null for instances made without newTrackedInstance,
     * and only the event is posted for them.
     */
    private static void answer(String tracking, int result) {
        if (tracking != null) {
            AnalyticsTracker.getInstance().trackButton(tracking, null);
        }
        EventBusHolder.getBus().post(new IntResultEvent(result));
    }
}
