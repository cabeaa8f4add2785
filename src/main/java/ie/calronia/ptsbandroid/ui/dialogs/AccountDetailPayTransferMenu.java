/*
 * Shows a titled list of three payment choices and turns the tapped row into an event on the
 * shared bus, so the hosting screen reacts through the bus rather than a callback. The nickname is
 * saved with the fragment's state so that a recreated copy keeps its title.
 */
package ie.calronia.ptsbandroid.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.models.events.PayBillClickedEvent;
import ie.calronia.ptsbandroid.models.events.PaySomeoneClickedEvent;
import ie.calronia.ptsbandroid.models.events.TransferBetweenAccountsClickedEvent;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;

/**
 * The Pay and transfer menu of a current account's screen, titled with the account's name: pay
 * a bill, pay someone or transfer between accounts, each posted on the bus for the screen.
 */
public class AccountDetailPayTransferMenu extends DialogFragment {

    /**
     * Title of the list; it stays null unless setNickname runs before the dialog is built or it is
     * restored from saved state.
     */
    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nickname", nickname);
    }

    public void showMenu(PtsbBaseActivity activity) {
        // Skips the show while this instance is already added, so repeated calls do not stack
        // copies under the same tag.
        if (!isAdded()) {
            show(activity.getSupportFragmentManager(), "AccountDetailPayTransferMenu");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A fragment recreated by the system is a fresh instance whose setter never ran, so
            // the title comes back from the state written in onSaveInstanceState.
            nickname = savedInstanceState.getString("nickname");
        }
        String[] items = {getString(R.string.account_details_pay_bill), getString(R.string.account_details_pay_someone),
                getString(R.string.account_details_transfer)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(nickname)
                .setItems(items, (dialog, which) -> {
                    // Same order as items, so which picks the matching event: the second row
                    // (which = 1) posts PaySomeoneClickedEvent.
                    Object[] events = {new PayBillClickedEvent(), new PaySomeoneClickedEvent(),
                            new TransferBetweenAccountsClickedEvent()};
                    EventBusHolder.getBus().post(events[which]);
                })
                .create();
    }
}
