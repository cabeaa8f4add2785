package ie.calronia.ptsbandroid.features.passwordchange.ui.views;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A password field whose text is shown masked once setupMask() is called, whatever input type is
 * set afterwards (a visible-password input type keeps the keyboard from learning the password).
 */
public class PasswordMaskEditText extends AppCompatEditText {

    private boolean masked;

    public PasswordMaskEditText(Context context) {
        super(context);
    }

    public PasswordMaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordMaskEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Masks the text: each character is shown as a dot. */
    public void setupMask() {
        masked = true;
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** Setting an input type resets the text's transformation; the mask is put back. */
    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        if (masked) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
