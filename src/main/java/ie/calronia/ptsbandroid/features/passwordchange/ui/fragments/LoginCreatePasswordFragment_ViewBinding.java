/*
 * Wires the create-password continue button to the fragment's handler through a debouncing
 * listener, so rapid repeat taps trigger it only once.
 */
package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class LoginCreatePasswordFragment_ViewBinding implements Unbinder {

    public LoginCreatePasswordFragment_ViewBinding(
            final LoginCreatePasswordFragment target,
            View source
    ) {
        // Throws if the id is missing from the layout; the string names the bound method in that
        // error.
        View view = Utils.findRequiredView(
                source, R.id.login_create_password_continue_button,
                "method 'onLoginCreatePasswordContinueButton'"
        );
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onLoginCreatePasswordContinueButton();
            }
        });
    }

    @Override
    public void unbind() {
    }

}
