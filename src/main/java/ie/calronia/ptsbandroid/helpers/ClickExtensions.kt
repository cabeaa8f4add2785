package ie.calronia.ptsbandroid.helpers

import android.os.SystemClock
import android.view.View

/** A click listener that ignores taps coming within [intervalMillis] of the last one it acted on. */
fun View.setDebouncedClick(intervalMillis: Long = 1000L, action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= intervalMillis) {
            lastClick = now
            action(it)
        }
    }
}
