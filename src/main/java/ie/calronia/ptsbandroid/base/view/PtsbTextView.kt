package ie.calronia.ptsbandroid.base.view

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view, used where a message carries links; with reformatUrls on, web addresses in
 * its text are shown as links.
 */
open class PtsbTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var reformatUrls: Boolean = false
        set(value) {
            field = value
            if (value) Linkify.addLinks(this, Linkify.WEB_URLS)
        }
}
