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
    private var answerChangeListener: AnswerChangeListener? = null

    /** Told when the user (or setAnswer) picks yes or no. */
    fun interface AnswerChangeListener {
        fun onAnswerChange(view: PtsbFieldYesNoView, answer: Boolean)
    }

    var answer: Boolean?
        get() = when (group.checkedRadioButtonId) {
            yes.id -> true
            no.id -> false
            else -> null
        }
        set(value) {
            when (value) {
                true -> group.check(yes.id)
                false -> group.check(no.id)
                null -> group.clearCheck()
            }
        }

    fun setAnswerChangeListener(listener: AnswerChangeListener?) {
        answerChangeListener = listener
    }

    init {
        addView(group)
        addErrorLine()
        group.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == yes.id || checkedId == no.id) {
                answerChangeListener?.onAnswerChange(this, checkedId == yes.id)
            }
        }
    }
}
