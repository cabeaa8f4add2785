package ie.calronia.ptsbandroid.ui.views.application

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** A tappable row: a title over a subtitle, with a chevron at its end. */
class TitleSubtitleChevronClickableView(context: Context) : LinearLayout(context) {

    private val title = TextView(context)
    private val subtitle = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        texts.addView(title)
        texts.addView(subtitle)
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(TextView(context).apply { text = "›" })
    }

    /** Shows only the subtitle line (the title line is hidden). */
    fun setSubtitleTextOnly(text: String) {
        title.visibility = View.GONE
        subtitle.text = text
    }
}
