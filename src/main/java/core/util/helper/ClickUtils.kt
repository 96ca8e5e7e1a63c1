/*
 * The listener's onClick runs through the shared 500 ms debounce. Setting it replaces any click
 * listener the view already has.
 */
package core.util.helper

import android.view.View
import core.util.kit.ClickUtils as Clicks

/** Debounced clicks (500 ms) through core.util.kit.ClickUtils. */
object ClickUtils {
    interface OnClickListener {
        fun onClick()
    }

    fun click(view: View, listener: OnClickListener) =
        Clicks.setOnClick(view) { listener.onClick() }
}
