package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** Base of the form fields: the field's content above an error line that setErrorState shows. */
abstract class PtsbFieldView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    protected val errorView = TextView(context)
    var isValid: Boolean = false
        private set

    init {
        orientation = VERTICAL
    }

    protected fun addErrorLine() {
        errorView.visibility = View.GONE
        addView(errorView)
    }

    /** Shows the message under the field (none when null) and marks it invalid. */
    fun setErrorState(message: String?) {
        isValid = false
        errorView.text = message
        errorView.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    fun setErrorState(messageId: Int) = setErrorState(context.getString(messageId))

    fun clearErrorState() = markValid()

    fun markValid() {
        isValid = true
        errorView.visibility = View.GONE
    }
}
