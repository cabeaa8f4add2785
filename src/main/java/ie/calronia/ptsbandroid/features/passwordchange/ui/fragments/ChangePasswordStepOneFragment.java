package ie.calronia.ptsbandroid.features.passwordchange.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ClickTarget;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.features.passwordchange.ui.views.PasswordMaskEditText;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Responsible for obtaining the new password entered by the user
 */
public final class ChangePasswordStepOneFragment extends PtsbBaseFragment {
    /**
     * Constituent views within the layout
     */
    private ImageView viewPasswordLengthValid;
    private ImageView viewPasswordLengthInvalid;
    private ImageView viewLowerCaseValid;
    private ImageView viewLowerCaseInvalid;
    private ImageView viewUpperCaseValid;
    private ImageView viewUpperCaseInvalid;
    private ImageView viewNumberValid;
    private ImageView viewNumberInvalid;
    private ImageView viewIdenticalCharactersValid;
    private ImageView viewIdenticalCharactersInvalid;
    private RelativeLayout rlChangePasswordButtonWrapped;
    private ProgressBar progressSpinner;
    private PasswordMaskEditText newPasswordView;
    private TextView continueLabel;

    /**
     * Handles the state of the progress indicator and button label
     *
     * @param isLoading  Whether the attempt to update the password has resulted in a loading state
     */
    private void setLoading(final boolean isLoading) {
        // Alter the UI elements on the application's main thread
        mActivity.runOnUiThread(new Runnable() {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
            // callers on any thread are served.
            @Override
            public void run() {
                // Determine how to best mask and reveal the elements
                continueLabel.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                // The label and spinner always have opposite visibility.
                progressSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The change password button is only enabled once all password requirements have been satisfied
     *
     * @param isEnabled     The enabled state of the button
     */
    private void setContinueButtonEnabled(final boolean isEnabled) {
        // A disabled view does not deliver clicks, so this also blocks the listener that navigates
        // to the next step.
        rlChangePasswordButtonWrapped.setEnabled(isEnabled);
    }

    /**
     * Updates the view which illustrates whether the requirement relating to the absence of
     * consecutive identical characters in the new password has been satisfied
     *
     * @param matches   Whether the password contains consecutive identical characters or is empty
     */
    private void setIdenticalCharactersState(final boolean matches) {
        // Unlike the other setters, true here means the rule is broken, so the invalid icon is the
        // one shown.
        viewIdenticalCharactersValid.setVisibility(matches ? View.GONE : View.VISIBLE);
        viewIdenticalCharactersInvalid.setVisibility(matches ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the view which illustrates whether the requirement relating to the length of the new
     * password has been satisfied
     *
     * @param lengthValid   The boolean result of the validation of this policy
     */
    private void setLengthState(final boolean lengthValid) {
        // Exactly one of the valid and invalid icons is visible at a time. The same holds for each
        // requirement below.
        viewPasswordLengthValid.setVisibility(lengthValid ? View.VISIBLE : View.GONE);
        viewPasswordLengthInvalid.setVisibility(lengthValid ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates the view which illustrates whether the requirement relating to the lower case
     * characters of the new password has been satisfied
     *
     * @param lowerCaseValid    The boolean result of the validation of this policy
     */
    private void setLowerCaseState(final boolean lowerCaseValid) {
        viewLowerCaseValid.setVisibility(lowerCaseValid ? View.VISIBLE : View.GONE);
        viewLowerCaseInvalid.setVisibility(lowerCaseValid ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates the view which illustrates whether the requirement relating to the presence of any
     * numbers within the new password has been satisfied
     *
     * @param hasNumbers    The boolean result of the validation policy
     */
    private void setNumberState(final boolean hasNumbers) {
        viewNumberValid.setVisibility(hasNumbers ? View.VISIBLE : View.GONE);
        viewNumberInvalid.setVisibility(hasNumbers ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates the view which illustrates whether the requirement relating to the capitalisation of
     * the new password has been satisfied
     *
     * @param upperCaseValid    The boolean result of the validation of this policy
     */
    private void setUpperCaseState(final boolean upperCaseValid) {
        viewUpperCaseValid.setVisibility(upperCaseValid ? View.VISIBLE : View.GONE);
        viewUpperCaseInvalid.setVisibility(upperCaseValid ? View.GONE : View.VISIBLE);
    }

    /**
     * Submits the analytics related to the user selecting to either continue changing their
     * password or to go back
     *
     * @param isContinuePress   Whether the selected action has been to continue changing the user's
     *                          password or to go back
     */
    private void submitAnalytics(final boolean isContinuePress) {
        final Map<ParamKey, String> params = new EnumMap<>(ParamKey.class);
        final ParamKey paramKey = ParamKey.SELECT;
        // Map the clicked button to its metadata
        String paramVal = null;
        // paramVal is always replaced here. The back and continue buttons share one event type and
        // differ only in this value.
        if (isContinuePress) {
            paramVal = getString(ClickTarget.CONTINUE.getResId());
        } else {
            paramVal = getString(ClickTarget.BACK.getResId());
        }
        // Apply the call to action string to the params object
        params.put(paramKey, paramVal);

        // Submit the call to action to analytics
        AnalyticsTracker.INSTANCE.logEvent(
                AnalyticsTracker.AnalyticsEvent.SECURITY_INTERACTION, params);
    }

    /**
     * Inflates the close menu of this fragment
     *
     * @param menu      The menu which is rendered within this activity
     * @param inflater  The object which obtains the layout from the local directory
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // This menu is only requested because setHasOptionsMenu is called in onViewCreated.
        inflater.inflate(R.menu.fragment_password_change_close, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Renders the layout to the current application screen
     *
     * @param inflater  Informs the system as to which layout will be inflated
     * @param container The base view which will contain the inflated views
     * @param savedInstanceState    Any view configuration which has been saved prior (such as
     *                              orientation)
     * @return  The view which has been inflated
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Render the layout and display it
        return inflater.inflate(R.layout.fragment_change_password_step_1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so returning to this step counts as a new screen view.
        AnalyticsTracker.INSTANCE.logScreenView(
                requireActivity(),
                ScreenName.CREATE_PASSWORD,
                ScreenClass.SECURITY);
    }

    /**
     * Configures various requisites for this fragment
     *
     * @param view                  The newly rendered view
     * @param savedInstanceState    The saved view config from before
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the menu
        setHasOptionsMenu(true);

        // Enables the responsiveness of the physical back button
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            // The callback is tied to this fragment's view lifecycle, so it is only active while
            // this step is started and is removed when its view is destroyed.
            @Override
            public void handleOnBackPressed() {
                // Submit back analytics
                submitAnalytics(false);

                NavHostFragment.findNavController(ChangePasswordStepOneFragment.this).navigateUp();
            }
        });

        // Static view methodology
        viewPasswordLengthValid = view.findViewById(R.id.iv_password_length_valid);
        viewPasswordLengthInvalid = view.findViewById(R.id.iv_password_length_invalid);
        viewLowerCaseValid = view.findViewById(R.id.iv_password_lower_case_valid);
        viewLowerCaseInvalid = view.findViewById(R.id.iv_password_lower_case_invalid);
        viewUpperCaseValid = view.findViewById(R.id.iv_password_upper_case_valid);
        viewUpperCaseInvalid = view.findViewById(R.id.iv_password_upper_case_invalid);
        viewNumberValid = view.findViewById(R.id.iv_password_number_valid);
        viewNumberInvalid = view.findViewById(R.id.iv_password_number_invalid);
        viewIdenticalCharactersValid = view.findViewById(R.id.iv_password_identical_character_valid);
        viewIdenticalCharactersInvalid = view.findViewById(R.id.iv_password_identical_character_invalid);
        // The wrapper layout, not the label, carries the click listener and the enabled state.
        rlChangePasswordButtonWrapped = view.findViewById(R.id.rl_continue_button);
        progressSpinner = view.findViewById(R.id.pb_progress_spinner);
        continueLabel = view.findViewById(R.id.tv_continue_label);

        // Default the option to continue to disabled
        setContinueButtonEnabled(false);

        // Continue to the next step with the entered password
        rlChangePasswordButtonWrapped.setOnClickListener(clickedView -> {
            // Toggle the progress spinner to the user
            setLoading(true);
            // Submit continue analytics
            submitAnalytics(true);

            // Obtain the navigation directions object and pass the new password
            NavDirections navDirections =
                    ChangePasswordStepOneDirections.factory
                            .toStepTwo(String.valueOf(newPasswordView.getText()));

            // Activate navigation to the next step
            Navigation.findNavController(view).navigate(navDirections);
        });

        // Dynamic view methodology
        newPasswordView = view.findViewById(R.id.view_new_password);

        // Default option is for password to be masked
        newPasswordView.setupMask();

        // Set the inputType of the editText programmatically
        newPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Subscribe to everything different in the text to correctly style the buttons
        newPasswordView.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does work. The other two callbacks are required by
            // TextWatcher.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * Monitors the edit text field for any changes, and updates the view accordingly
             * in order to illustrate the current state of the password
             *
             * @param editable  The new string contained within the edittext
             */
            @Override
            public void afterTextChanged(Editable editable) {
                // Set the variables to the default states for each validation check
                String passwordText = String.valueOf(editable);

                // Between 8 and 32
                boolean hasAppropriateLength = 8 <= passwordText.length()
                        && 32 >= passwordText.length();
                // Both bounds are inclusive: 8 and 32 characters pass, 7 and 33 fail. Length
                // counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
                // as two.
                setLengthState(hasAppropriateLength);

                // At least one capital letter, one lowercase letter and one number
                boolean hasCapital = false;
                boolean hasMinuscule = false;
                boolean hasNumber = false;
                boolean containsIdenticalConsecutiveCharacters = false;

                // Determine if each of the password requirements has been satisfied
                char[] list = passwordText.toCharArray();
                // The Character checks cover all of Unicode, not just ASCII. "É" counts as a
                // capital and an Arabic-Indic digit as a number. A character that is neither a
                // letter case nor a digit adds nothing here but still counts toward length.
                for (char c : list) {
                    // Establish whether the password contains any digits
                    if (Character.isDigit(c)) {
                        hasNumber = true;
                    }
                    // Establish whether the password has at least one capitalised character
                    if (Character.isUpperCase(c)) {
                        hasCapital = true;
                    }
                    // Establish whether the password has at least one lowercase character
                    if (Character.isLowerCase(c)) {
                        hasMinuscule = true;
                    }
                }

                // No three consecutive identical characters
                final Pattern p = Pattern.compile("(.)\\1{2,}", Pattern.DOTALL);
                final Matcher m = p.matcher(passwordText);
                // Empty text counts as breaking this rule, so its tick stays hidden before
                // anything is typed.
                if (m.find() || passwordText.length() == 0) {
                    containsIdenticalConsecutiveCharacters = true;
                }

                // Toggle the view's indicators to the user as to which validation state each
                // password requirement is in
                setUpperCaseState(hasCapital);
                setLowerCaseState(hasMinuscule);
                setNumberState(hasNumber);
                // The continue button needs all five rules at once. "Abcdefg1" passes, while
                // "Abcdefgh" fails only for lacking a number.
                setIdenticalCharactersState(containsIdenticalConsecutiveCharacters);

                // Enable the change password button once all requirements have been satisfied
                setContinueButtonEnabled(hasAppropriateLength
                        && hasCapital
                        && hasMinuscule
                        && hasNumber
                        && !containsIdenticalConsecutiveCharacters);
            }
        });

        // Set the action bar title
        ViewUtils.setActionBarTitle(
                mActivity.getSupportActionBar(),
                getString(R.string.change_password_step_1_navigation_title));
    }
}
