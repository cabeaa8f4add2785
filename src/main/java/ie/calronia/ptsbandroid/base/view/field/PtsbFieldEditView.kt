package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/** A text field with an error line. */
open class PtsbFieldEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PtsbFieldView(context, attrs) {
    val editTextView = EditText(context)

    /** Checks the field when the user leaves it. */
    interface OnValidateListener {
        fun onValidate(): Boolean
    }

    private var onValidateListener: OnValidateListener? = null

    /** The text entered. */
    var editText: String?
        get() = editTextView.text.toString()
        set(value) = editTextView.setText(value)

    val text: String? get() = editText

    init {
        addView(editTextView)
        addErrorLine()
        editTextView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) onValidateListener?.onValidate()
        }
    }

    fun setOnValidateListener(listener: OnValidateListener?) {
        onValidateListener = listener
    }

    fun setMaxLength(maxLength: Int) {
        editTextView.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
}
