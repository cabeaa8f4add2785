package ie.calronia.ptsbandroid.base.view.field;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a field's text: leading spaces are dropped as they are typed, and once the text reaches
 * the field's maximum length the given message is shown under it (cleared when it is shorter).
 */
public class FieldInputFormatter implements TextWatcher {
    private final PtsbFieldEditView view;
    private final String maxLengthMessage;

    public FieldInputFormatter(PtsbFieldEditView view) {
        this(view, null);
    }

    public FieldInputFormatter(PtsbFieldEditView view, String maxLengthMessage) {
        this.view = view;
        this.maxLengthMessage = maxLengthMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int spaces = 0;
        while (spaces < s.length() && s.charAt(spaces) == ' ') spaces++;
        if (spaces > 0) {
            s.delete(0, spaces);
            return;
        }
        if (maxLengthMessage == null || view.getMaxLength() <= 0) return;
        if (s.length() >= view.getMaxLength()) view.setErrorState(maxLengthMessage);
        else if (maxLengthMessage.contentEquals(String.valueOf(view.getErrorText()))) view.clearErrorState();
    }
}
