package ie.calronia.ptsbandroid.base.utils

import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Tidies text typed into a form field; shows text whose markup (bold, tel: links) is formatted. */
object TextFormatter {
    @JvmStatic
    fun setFormattedText(textView: TextView, text: SpannableStringBuilder) {
        textView.text = HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Collapses runs of white space into one space; with capitalise, each word (after a space or
     * a hyphen) starts with a capital letter ("mary  o'brien" -> "Mary O'brien").
     */
    @JvmStatic
    fun format(text: CharSequence, capitalise: Boolean?): String {
        val collapsed = text.toString().replace(Regex("\\s+"), " ")
        if (capitalise != true) return collapsed
        val out = StringBuilder(collapsed.length)
        var wordStart = true
        for (c in collapsed) {
            out.append(if (wordStart) c.uppercaseChar() else c)
            wordStart = c == ' ' || c == '-'
        }
        return out.toString()
    }
}
