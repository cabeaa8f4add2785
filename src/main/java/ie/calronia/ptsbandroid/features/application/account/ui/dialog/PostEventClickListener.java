/*
 * Shared click listener that posts a new UserInteractionEvent on the app bus, whichever button or
 * dialog invoked it.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import android.content.DialogInterface;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.events.ui.UserInteractionEvent;

final class PostEventClickListener implements DialogInterface.OnClickListener {

    public static final PostEventClickListener INSTANCE = new PostEventClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EventBusHolder.getBus().post(new UserInteractionEvent());
    }
}
