/*
 * Builds a full-size loading overlay in code. Both constructors end in the two-argument one, which
 * adds a single indeterminate spinner centred in the layout.
 */
package ie.calronia.ptsbandroid.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

/** A loading overlay: a ConstraintLayout with an indeterminate spinner in its centre. */
public class ConstraintProgressBar extends ConstraintLayout {

    public ConstraintProgressBar(Context context) {
        // Passing null attributes gives a view created in code the same spinner as one inflated
        // from a layout.
        this(context, null);
    }

    public ConstraintProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Tying all four edges to the parent centres the wrap-content spinner both ways.
        params.topToTop = LayoutParams.PARENT_ID;
        params.bottomToBottom = LayoutParams.PARENT_ID;
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        addView(spinner, params);
    }
}
