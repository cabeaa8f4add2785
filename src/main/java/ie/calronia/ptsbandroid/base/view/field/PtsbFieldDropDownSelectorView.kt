package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.util.AttributeSet
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView

/** A picker field with an error line; valueKey is the picked option's key. */
class PtsbFieldDropDownSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PtsbFieldView(context, attrs) {
    val selectorView = PtsbDropDownSelectorView(context)

    val valueKey: String? get() = selectorView.key

    init {
        addView(selectorView)
        addErrorLine()
    }
}
