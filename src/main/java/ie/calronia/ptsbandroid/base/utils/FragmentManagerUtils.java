package ie.calronia.ptsbandroid.base.utils;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** The fragment manager of the activity a view or fragment context belongs to. */
public final class FragmentManagerUtils {

    private FragmentManagerUtils() {
    }

    public static FragmentManager getFragmentManager(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((FragmentActivity) context).getSupportFragmentManager();
    }
}
