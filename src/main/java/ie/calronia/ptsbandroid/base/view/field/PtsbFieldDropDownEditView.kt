package ie.calronia.ptsbandroid.base.view.field

import android.content.Context
import android.util.AttributeSet
import ie.calronia.ptsbandroid.base.view.PtsbDropDownSelectorView

/** A text field with a picker beside it (e.g. phone code + number); valueKey is the picked key. */
class PtsbFieldDropDownEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PtsbFieldEditView(context, attrs) {
    val selectorView = PtsbDropDownSelectorView(context)

    val valueKey: String? get() = selectorView.key

    init {
        addView(selectorView, 0)
    }

    /** A tap on the picker asks the listener to show the list. */
    fun setOnShowPicker(listener: PtsbDropDownSelectorView.OnShowPickerListener) {
        selectorView.setOnClickListener { listener.onShowPicker(selectorView) }
    }
}
