/*
 * Wraps a one-method listener in the shared debounce. Each call sets a fresh view listener with
 * its own 500 ms window.
 */
package lib.util.helper

import android.view.View
import core.util.kit.ClickUtils as Clicks

/** Debounced clicks (500 ms) through core.util.kit.ClickUtils. */
object ClickUtils {
    interface OnDebounceListener {
        fun onDebounceClick()
    }

    fun setOnDebounceListener(view: View, listener: OnDebounceListener) =
        Clicks.setOnClick(view) { listener.onDebounceClick() }
}
