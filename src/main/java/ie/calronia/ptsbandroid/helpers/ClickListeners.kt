package ie.calronia.ptsbandroid.helpers

import android.os.SystemClock
import android.view.View

/** Taps on the same view within this many milliseconds of the last handled one are ignored. */
private const val CLICK_INTERVAL_MS = 1000L

/** A click listener that ignores repeated taps (a double tap starts one action, not two). */
fun View.setClickListener(onClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= CLICK_INTERVAL_MS) {
            lastClick = now
            onClick(view)
        }
    }
}
