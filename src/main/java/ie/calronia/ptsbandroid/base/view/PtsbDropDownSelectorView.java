/*
 * Shows the chosen option's text in a horizontal row with a spinner to its right, and keeps that
 * option's key beside it. Taps open the picker through the listener, but only in state 0. setState
 * decides both whether taps work and whether the spinner shows; applyState also shows or hides the
 * whole row.
 */
package ie.calronia.ptsbandroid.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A picker row showing the selected option; a tap asks its OnShowPickerListener for the picker.
 * States: 0 = active, 1 = loading (spinner), 2 = failed (the list could not be loaded).
 */
public class PtsbDropDownSelectorView extends LinearLayout {

    /** Opens the picker for this row. */
    public interface OnShowPickerListener {
        void onShowPicker(View view);
    }

    private final TextView text;
    private final ProgressBar progress;
    /**
     * Any int is accepted here. Only 0 lets a tap through, and only 1 shows the spinner.
     */
    private int state;
    private String key;
    private String value;
    private OnShowPickerListener onShowPicker;

    public PtsbDropDownSelectorView(Context context) {
        this(context, null);
    }

    public PtsbDropDownSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        text = new TextView(context);
        progress = new ProgressBar(context);
        // Zero width with weight 1 lets the text take whatever space the spinner leaves.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(progress);
        setOnClickListener(v -> {
            // In the loading or failed state, or with no listener set, a tap does nothing.
            if (state == 0 && onShowPicker != null) onShowPicker.onShowPicker(this);
        });
        // Starts active, which also hides the spinner.
        setState(0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        progress.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    /** Sets the state; show decides whether the row is shown at all. */
    public void applyState(int state, boolean show) {
        setState(state);
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The key is only stored for getKey. The value is what the row shows, so a null value blanks
     * the text.
     */
    public void setSelectedOption(String key, String value) {
        this.key = key;
        this.value = value;
        text.setText(value);
    }

    /**
     * setValues and select both just forward to setSelectedOption.
     */
    public void setValues(String key, String value) {
        setSelectedOption(key, value);
    }

    public void select(String key, String value) {
        setSelectedOption(key, value);
    }

    public OnShowPickerListener getOnShowPicker() {
        return onShowPicker;
    }

    public void setOnShowPicker(OnShowPickerListener onShowPicker) {
        this.onShowPicker = onShowPicker;
    }
}
