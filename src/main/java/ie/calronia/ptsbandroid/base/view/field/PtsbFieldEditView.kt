package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/** A text field with an error line. */
open class PtsbFieldEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PtsbFieldView(context, attrs) {
    val editTextView = EditText(context)

    /** Checks the field when asked (see validate); the listener's answer is passed on. */
    interface OnValidateListener {
        fun onValidate(): Boolean
    }

    private var onValidateListener: OnValidateListener? = null
    private var validating = false

    /** The text entered. */
    var editText: String?
        get() = editTextView.text.toString()
        set(value) = editTextView.setText(value)

    val text: String? get() = editText

    init {
        addView(editTextView)
        addErrorLine()
        editTextView.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // A listener that rewrites the text is not called again for its own change.
                if (validating) return
                validating = true
                try {
                    onValidateListener?.onValidate()
                } finally {
                    validating = false
                }
            }
        })
    }

    /** The listener runs each time the text changes. */
    fun setOnValidateListener(listener: OnValidateListener?) {
        onValidateListener = listener
    }

    fun setMaxLength(maxLength: Int) {
        editTextView.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
}
