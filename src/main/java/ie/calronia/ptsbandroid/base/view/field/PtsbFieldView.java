package ie.calronia.ptsbandroid.base.view.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the form fields: a label (android:hint), the field's content, and an error line under
 * it that setErrorState shows.
 */
public abstract class PtsbFieldView extends LinearLayout {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    protected final TextView labelView;
    protected final TextView errorView;
    private boolean valid;

    protected PtsbFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        errorView = new TextView(context);
        CharSequence label = null;
        if (attrs != null) {
            int labelId = attrs.getAttributeResourceValue(ANDROID, "hint", 0);
            label = labelId != 0 ? context.getText(labelId) : attrs.getAttributeValue(ANDROID, "hint");
        }
        labelView.setText(label);
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
        addView(labelView);
    }

    protected void addErrorLine() {
        errorView.setVisibility(View.GONE);
        addView(errorView);
    }

    /** The field's label, as the error messages name it. */
    public String getLabel() {
        return labelView.getText().toString();
    }

    public boolean isValid() {
        return valid;
    }

    /** Marks the field invalid and shows the message under it (none when null). */
    public void setErrorState(String message) {
        valid = false;
        errorView.setText(message);
        errorView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void setErrorState(int messageId) {
        setErrorState(getContext().getString(messageId));
    }

    /** Hides the error line without judging the field. */
    public void clearErrorState() {
        errorView.setVisibility(View.GONE);
    }

    public void clearError() {
        clearErrorState();
    }

    public void markValid() {
        valid = true;
        errorView.setVisibility(View.GONE);
    }

    /** The error shown under the field, or null. */
    public CharSequence getErrorText() {
        return errorView.getVisibility() == View.VISIBLE ? errorView.getText() : null;
    }
}
