package support.core.view;

import android.view.ViewGroup;

/** Sets the relative (start/end) margins of layout params, which follow the layout direction. */
public final class MarginParamsHelper {
    private MarginParamsHelper() {
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
        params.setMarginStart(margin);
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
        params.setMarginEnd(margin);
    }
}
