package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/** A text field with an error line. */
open class PtsbFieldEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PtsbFieldView(context, attrs) {
    val editTextView = EditText(context)

    /** The text entered. */
    val editText: CharSequence get() = editTextView.text

    init {
        addView(editTextView)
        addErrorLine()
    }
}
