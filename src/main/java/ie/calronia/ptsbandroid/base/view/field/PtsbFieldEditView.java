package ie.calronia.ptsbandroid.base.view.field;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A text field with a label and an error line. A fixed value shows a plain text in place of the
 * editor; the input formatter is a TextWatcher on the editor; the validate listener is asked when
 * the editor loses focus.
 */
public class PtsbFieldEditView extends PtsbFieldView {

    public interface OnValidateListener {
        boolean onValidate();
    }

    protected final EditText editTextView;
    private final TextView fixedTextView;
    private TextWatcher inputFormatter;
    private OnValidateListener onValidateListener;
    private int maxLength;

    public PtsbFieldEditView(Context context) {
        this(context, null);
    }

    public PtsbFieldEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editTextView = new EditText(context);
        editTextView.setHint(labelView.getText());
        fixedTextView = new TextView(context);
        fixedTextView.setVisibility(View.GONE);
        addContent(editTextView);
        addView(fixedTextView);
        addErrorLine();
        maxLength = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID, "maxLength", 0);
        setMaxLength(maxLength);
        editTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) validate();
        });
    }

    /** Places the editor; a field with a picker puts both in one row. */
    protected void addContent(View editor) {
        addView(editor);
    }

    public EditText getEditTextView() {
        return editTextView;
    }

    /** The text entered. */
    public String getEditText() {
        return editTextView.getText().toString();
    }

    public void setEditText(String text) {
        editTextView.setText(text);
    }

    public String getText() {
        return getEditText();
    }

    public void setText(String text) {
        setEditText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editTextView.setEnabled(enabled);
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** The most characters the editor takes; 0 for no limit. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        editTextView.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public TextWatcher getInputFormatter() {
        return inputFormatter;
    }

    public void setInputFormatter(TextWatcher formatter) {
        if (inputFormatter != null) editTextView.removeTextChangedListener(inputFormatter);
        inputFormatter = formatter;
        if (formatter != null) editTextView.addTextChangedListener(formatter);
    }

    public void setTextFormatter(TextWatcher formatter) {
        setInputFormatter(formatter);
    }

    public OnValidateListener getOnValidateListener() {
        return onValidateListener;
    }

    public void setOnValidateListener(OnValidateListener listener) {
        onValidateListener = listener;
    }

    /** Asks the validate listener; true when there is none. */
    public boolean validate() {
        return onValidateListener == null || onValidateListener.onValidate();
    }

    /** Shows a read-only text in place of the editor (fixed), or the editor again. */
    public void setFixedValue(boolean fixed) {
        fixedTextView.setVisibility(fixed ? View.VISIBLE : View.GONE);
        editTextView.setVisibility(fixed ? View.GONE : View.VISIBLE);
    }

    public TextView getFixedTextView() {
        return fixedTextView;
    }
}
