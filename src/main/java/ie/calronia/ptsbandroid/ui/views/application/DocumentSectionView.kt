/*
 * Builds the section in code: a padded subtitle TextView above a vertical content layout that
 * starts hidden. The subtitleText and expanded setters push each value straight to the views.
 * Toggling expanded therefore only shows or hides the content without rebuilding it, and bindData
 * fills that content.
 */
package ie.calronia.ptsbandroid.ui.views.application

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import ie.calronia.ptsbandroid.data.lookup.LookupItem

/** A group of accepted documents: its subtitle, and (when expanded) a header, the documents and a footer. */
class DocumentSectionView(context: Context) : LinearLayout(context) {

    private val subtitle = TextView(context)
    private val content = LinearLayout(context)

    var subtitleText: String = ""
        set(value) {
            field = value
            subtitle.text = value
        }

    var expanded: Boolean = false
        set(value) {
            field = value
            content.visibility = if (value) VISIBLE else GONE
        }

    init {
        orientation = VERTICAL
        content.orientation = VERTICAL
        content.visibility = GONE
        // The 16 is in pixels, not dp, so the gap changes with screen density.
        subtitle.setPadding(0, 16, 0, 16)
        addView(subtitle)
        addView(content)
    }

    fun bindData(documents: List<LookupItem>, header: String, footer: String) {
        // Each bind clears the old rows first; an empty header or footer adds no row, while each
        // document adds one TextView with its value.
        content.removeAllViews()
        if (header.isNotEmpty()) content.addView(TextView(context).apply { text = header })
        for (document in documents) {
            content.addView(TextView(context).apply { text = document.value })
        }
        if (footer.isNotEmpty()) content.addView(TextView(context).apply { text = footer })
    }
}
