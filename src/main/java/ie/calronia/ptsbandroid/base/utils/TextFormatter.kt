package ie.calronia.ptsbandroid.base.utils

import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Text whose markup (bold, links such as tel: numbers) is shown formatted. */
object TextFormatter {
    @JvmStatic
    fun setFormattedText(textView: TextView, text: SpannableStringBuilder) {
        textView.text = HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
