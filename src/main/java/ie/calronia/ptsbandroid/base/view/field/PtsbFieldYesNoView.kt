package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

/** A yes/no question; answer is null until one is chosen. */
class PtsbFieldYesNoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PtsbFieldView(context, attrs) {
    private val yes = RadioButton(context).apply { text = "Yes"; id = generateViewId() }
    private val no = RadioButton(context).apply { text = "No"; id = generateViewId() }
    private val group = RadioGroup(context).apply { orientation = RadioGroup.HORIZONTAL; addView(yes); addView(no) }

    val answer: Boolean?
        get() = when (group.checkedRadioButtonId) {
            yes.id -> true
            no.id -> false
            else -> null
        }

    init {
        addView(group)
        addErrorLine()
    }
}
