/*
 * Wraps SwitchCompat so callers can read and set the on/off state as toggleState and attach a
 * change listener under a second method name.
 */
package ie.calronia.ptsbandroid.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/** An on/off choice with its label (android:text). */
class PtsbToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs) {

    var toggleState: Boolean
        get() = isChecked
        set(value) {
            isChecked = value
        }

    /**
     * Only forwards to setOnCheckedChangeListener; null removes the listener.
     */
    fun setOnCheckChangeListener(listener: CompoundButton.OnCheckedChangeListener?) = setOnCheckedChangeListener(listener)
}
