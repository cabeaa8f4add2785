/*
 * Shows the create-password prompt during login and hands the user over to the password-change
 * activity. Its Continue button, bound through LoginCreatePasswordFragment_ViewBinding, starts
 * that activity with the calling screen's name as an extra and finishes the current activity.
 * setCallingActivityName must be called first, or the extra is sent as null.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.nearform.ptsb.R;

import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.ChangePasswordActivity;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

public class LoginCreatePasswordFragment extends PtsbBaseFragment {

    /** The screen that asked for login; the password change is handed it. */
    private String callingActivityName;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The login-redirect item is offered only when a session is already logged in.
        if (APIService.isLoggedIn()) {
            inflater.inflate(R.menu.fragment_login_redirect, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_login_create_password, container, false);
    }

    @OnClick(R.id.login_create_password_continue_button)
    public void onLoginCreatePasswordContinueButton() {
        Intent intent = new Intent(mActivity, ChangePasswordActivity.class);
        intent.putExtra("calling_activity_name", callingActivityName);
        startActivity(intent);
        // Finishing the host activity removes it from the back stack, so Back from the password
        // change does not return to this screen.
        mActivity.finish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setCallingActivityName(String callingActivityName) {
        this.callingActivityName = callingActivityName;
    }
}
