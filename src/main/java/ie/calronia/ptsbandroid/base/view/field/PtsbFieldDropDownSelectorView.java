/*
 * A labelled form field whose content is a drop-down picker, with a read-only text that can
 * replace it and an error line below. Selection, state and listener calls are passed straight to
 * the inner PtsbDropDownSelectorView, which holds the key and the shown text.
 */
package ie.calronia.ptsbandroid.base.view.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView;

/** A picker field with a label and an error line; valueKey is the picked option's key. */
public class PtsbFieldDropDownSelectorView extends PtsbFieldView {
    private final PtsbDropDownSelectorView selectorView;
    private final TextView fixedTextView;

    public PtsbFieldDropDownSelectorView(Context context) {
        this(context, null);
    }

    public PtsbFieldDropDownSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectorView = new PtsbDropDownSelectorView(context);
        fixedTextView = new TextView(context);
        fixedTextView.setVisibility(View.GONE);
        // These are added after the label from the base constructor and before the error line. The
        // error therefore stays under whichever of the two is visible.
        addView(selectorView);
        addView(fixedTextView);
        addErrorLine();
    }

    public PtsbDropDownSelectorView getSelectorView() {
        return selectorView;
    }

    public String getValueKey() {
        return selectorView.getKey();
    }

    public String getValue() {
        return selectorView.getValue();
    }

    /**
     * The picker stores the key and shows the value; setValues, clearSelection and clear all end
     * here.
     */
    public void setValue(String key, String value) {
        selectorView.setSelectedOption(key, value);
    }

    public void setValues(String key, String value) {
        setValue(key, value);
    }

    public void clearSelection() {
        // Nulls blank the picker's text and make getValueKey and getValue return null.
        setValue(null, null);
    }

    public void clear() {
        clearSelection();
    }

    /**
     * 0 is active, 1 is loading with the spinner, and 2 is failed. Taps open the picker only in
     * state 0.
     */
    public void setState(int state) {
        selectorView.setState(state);
    }

    public PtsbDropDownSelectorView.OnShowPickerListener getOnShowPicker() {
        return selectorView.getOnShowPicker();
    }

    public void setOnShowPicker(PtsbDropDownSelectorView.OnShowPickerListener listener) {
        selectorView.setOnShowPicker(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        selectorView.setEnabled(enabled);
    }

    /** Shows a read-only text in place of the picker (fixed), or the picker again. */
    public void setFixedValue(boolean fixed) {
        // The fixed text starts hidden and empty; callers fill it through getFixedTextView.
        fixedTextView.setVisibility(fixed ? View.VISIBLE : View.GONE);
        selectorView.setVisibility(fixed ? View.GONE : View.VISIBLE);
    }

    public TextView getFixedTextView() {
        return fixedTextView;
    }
}
