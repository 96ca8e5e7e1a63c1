/*
 * Adapts OnEventClickListener to the lambda that Clicks.setOnClick takes, calling onEventClick for
 * every click passed on.
 */
package common.tool.util

import android.view.View
import core.util.kit.ClickUtils as Clicks

/** Debounced clicks (500 ms) through core.util.kit.ClickUtils. */
object ClickUtils {
    interface OnEventClickListener {
        fun onEventClick()
    }

    fun click(view: View, listener: OnEventClickListener) =
        Clicks.setOnClick(view) { listener.onEventClick() }
}
