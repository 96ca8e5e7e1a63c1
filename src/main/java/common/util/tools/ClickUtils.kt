/*
 * Adapts ClickListener to the lambda that Clicks.setOnClick takes, calling onClick for every click
 * passed on.
 */
package common.util.tools

import android.view.View
import core.util.kit.ClickUtils as Clicks

/** Debounced clicks (500 ms) through core.util.kit.ClickUtils. */
object ClickUtils {
    interface ClickListener {
        fun onClick()
    }

    fun setClickListener(view: View, listener: ClickListener) =
        Clicks.setOnClick(view) { listener.onClick() }
}
