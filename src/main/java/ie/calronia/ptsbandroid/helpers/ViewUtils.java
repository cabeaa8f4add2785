package ie.calronia.ptsbandroid.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.nearform.ptsb.R;

/** Small view chores shared by the screens. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setActionBarTitle(ActionBar actionBar, CharSequence title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Sets the login entry's label (login or logout) where the screen shows one. */
    public static void setLoginLabel(Activity activity, int labelId) {
        View label = activity.findViewById(R.id.login_label);
        if (label instanceof TextView) {
            ((TextView) label).setText(labelId);
        }
    }

    /** VISIBLE when visible, else GONE. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Fades the view in (shown at once) or out (GONE when the fade ends); a fade under way is dropped. */
    public static void setVisibilityAnimated(View view, boolean visible) {
        view.animate().cancel();
        if (visible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(FADE_MILLIS);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(() -> view.setVisibility(View.GONE));
        }
    }

    private static final long FADE_MILLIS = 200;

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Enables or disables the view and every view inside it. */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /** A button's look and its taps follow enabled; a disabled one is dimmed. */
    public static void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    /** Focuses the field and opens the keyboard on it. */
    public static void showKeyboard(View field) {
        field.requestFocus();
        InputMethodManager manager = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }
}
