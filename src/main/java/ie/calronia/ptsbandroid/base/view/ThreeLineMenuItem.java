package ie.calronia.ptsbandroid.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A menu row of up to three lines (title and subtitles, given as its child views in the layout);
 * the whole row is the click target.
 */
public class ThreeLineMenuItem extends LinearLayout {

    public ThreeLineMenuItem(Context context) {
        this(context, null);
    }

    public ThreeLineMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
    }
}
