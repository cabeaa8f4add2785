package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:viewbinding (not served here): the interface every generated
 * binding class implements, as in the Android build.
 */
public interface ViewBinding {
    View getRoot();
}
