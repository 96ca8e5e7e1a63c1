package core.util.kit

import android.os.SystemClock
import android.view.View

/** The one click debounce; the ClickUtils of every other package sets its listener through here. */
object ClickUtils {
    private const val INTERVAL_MS = 500L

    /** Sets the view's click listener; a click within 500 ms of the last one that ran is dropped. */
    fun setOnClick(view: View, onClick: () -> Unit) {
        var next = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now >= next) {
                next = now + INTERVAL_MS
                onClick()
            }
        }
    }
}
