/*
 * Extends the labelled text field so the editor shares one horizontal row with a picker. Option,
 * listener and enabled calls are forwarded to that picker, which holds the key and the shown text;
 * this class keeps no copy of them.
 */
package ie.calronia.ptsbandroid.base.view.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView;

/** A text field with a picker before it in one row (e.g. phone code + number). */
public class PtsbFieldDropDownEditView extends PtsbFieldEditView {
    private PtsbDropDownSelectorView selectorView;

    public PtsbFieldDropDownEditView(Context context) {
        this(context, null);
    }

    public PtsbFieldDropDownEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the PtsbFieldEditView constructor, before this class's constructor body, so
     * selectorView is assigned during super(). The field has no initialiser, which keeps that
     * assignment from being overwritten afterwards.
     */
    @Override
    protected void addContent(View editor) {
        selectorView = new PtsbDropDownSelectorView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        row.addView(selectorView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The editor gets zero width and weight 1, so it fills whatever the wrap-content picker
        // leaves.
        row.addView(editor, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row);
    }

    public PtsbDropDownSelectorView getSelectorView() {
        return selectorView;
    }

    /** The picked option's key. */
    public String getValueKey() {
        // Reads the key the inner picker last stored; it is null until an option is set.
        return selectorView.getKey();
    }

    public void setValues(String key, String value) {
        selectorView.setValues(key, value);
    }

    public void select(String key, String value) {
        selectorView.select(key, value);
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
}
