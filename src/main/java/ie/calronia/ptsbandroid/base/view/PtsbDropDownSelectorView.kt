package ie.calronia.ptsbandroid.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A picker row showing the selected option. States: 0 = active, 1 = loading (spinner), 2 = failed
 * (the list could not be loaded).
 */
class PtsbDropDownSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val text = TextView(context)
    private val progress = ProgressBar(context)
    var state: Int = 0
        private set
    var key: String? = null
        private set
    var value: String? = null
        private set

    /** Asked to show the list of options when the picker is tapped. */
    interface OnShowPickerListener {
        fun onShowPicker(selectorView: View?)
    }

    init {
        orientation = HORIZONTAL
        addView(text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(progress)
        setState(0)
    }

    fun setState(state: Int) {
        this.state = state
        progress.visibility = if (state == 1) View.VISIBLE else View.GONE
        isEnabled = state == 0
    }

    /** Sets the state; show decides whether the row is shown at all. */
    fun applyState(state: Int, show: Boolean) {
        setState(state)
        visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setSelectedOption(key: String?, value: String?) {
        this.key = key
        this.value = value
        text.text = value
    }
}
