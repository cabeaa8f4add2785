/*
 * Binds a LoginStepOneFragment to its layout. The constructor stores each required view in the
 * fragment's fields, routes taps on the continue button and the forgot-password text to the
 * fragment's handlers, and loads one analytics string resource. unbind clears the view fields and
 * both listeners and throws if called twice.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

public class LoginStepOneFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; the check in unbind relies on this.
     */
    private LoginStepOneFragment target;
    private View viewContinue;
    private View viewForgotPassword;

    public LoginStepOneFragment_ViewBinding(final LoginStepOneFragment target, View source) {
        this.target = target;
        target.mEnterCardNumberLayout = Utils.findRequiredViewAsType(source, R.id.enter_card_number_layout, "field 'mEnterCardNumberLayout'", LinearLayout.class);
        target.mEnterNumberEditText = Utils.findRequiredViewAsType(source, R.id.enter_number_edit_text, "field 'mEnterNumberEditText'", EditText.class);
        target.mEnterPasswordLayout = Utils.findRequiredViewAsType(source, R.id.enter_password_layout, "field 'mEnterPasswordLayout'", LinearLayout.class);
        target.mEnterPasswordEditText = Utils.findRequiredViewAsType(source, R.id.enter_password_edit_text, "field 'mEnterPasswordEditText'", EditText.class);
        // One lookup serves both the field and the click handler; the description names both, so a
        // missing id is reported for each.
        viewContinue = Utils.findRequiredView(source, R.id.continue_button, "field 'mContinueButton' and method 'continueButtonClicked'");
        // castView checks that the found view is a RelativeLayout and throws if the layout
        // declares another type.
        target.mContinueButton = Utils.castView(viewContinue, R.id.continue_button, "field 'mContinueButton'", RelativeLayout.class);
        // Debounced, so a quick double tap on continue calls continueButtonClicked once.
        viewContinue.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.continueButtonClicked();
            }
        });
        target.mFindCardNumberTextView = Utils.findRequiredViewAsType(source, R.id.find_card_number_text_view, "field 'mFindCardNumberTextView'", TextView.class);
        // As with continue, one lookup feeds both the TextView field and the forgot-password
        // click.
        viewForgotPassword = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'mTvForgotPassword' and method 'forgotPasswordClicked'");
        target.mTvForgotPassword = Utils.castView(viewForgotPassword, R.id.tv_forgot_password, "field 'mTvForgotPassword'", TextView.class);
        viewForgotPassword.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.forgotPasswordClicked();
            }
        });
        target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'mProgressLayout'", LinearLayout.class);
        target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mMainLayout'", LinearLayout.class);
        target.mTvPasswordError = Utils.findRequiredViewAsType(source, R.id.tv_password_error, "field 'mTvPasswordError'", TextView.class);
        // This field has no m prefix and is bound under the id scrollContainer as it stands.
        target.scrollContainer = Utils.findRequiredViewAsType(source, R.id.scrollContainer, "field 'scrollContainer'", ScrollView.class);
        target.mTvLegal = Utils.findRequiredViewAsType(source, R.id.tvLegal, "field 'mTvLegal'", TextView.class);
        target.mTvAccountNumberSaved = Utils.findRequiredViewAsType(source, R.id.tv_account_number_saved, "field 'mTvAccountNumberSaved'", TextView.class);
        // The analytics string is read once at bind time from the source view's context.
        Context context = source.getContext();
        target.mSwrveLoginEvent = context.getResources().getString(R.string.analytics_swrve_login);
    }

    @Override
    public void unbind() {
        // The target is copied to a local, so its fields can still be cleared after this.target is
        // nulled.
        LoginStepOneFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mEnterCardNumberLayout = null;
        target.mEnterNumberEditText = null;
        target.mEnterPasswordLayout = null;
        target.mEnterPasswordEditText = null;
        target.mContinueButton = null;
        target.mFindCardNumberTextView = null;
        target.mTvForgotPassword = null;
        target.mProgressLayout = null;
        target.mMainLayout = null;
        target.mTvPasswordError = null;
        target.scrollContainer = null;
        target.mTvLegal = null;
        target.mTvAccountNumberSaved = null;
        // Listeners are detached so the views stop referring to the fragment after unbind.
        viewContinue.setOnClickListener(null);
        viewContinue = null;
        viewForgotPassword.setOnClickListener(null);
        viewForgotPassword = null;
    }
}
