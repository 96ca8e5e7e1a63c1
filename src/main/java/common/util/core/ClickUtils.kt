/*
 * Adapts OnClickCallback to the lambda that Clicks.setOnClick takes, calling onClick for every
 * click passed on.
 */
package common.util.core

import android.view.View
import core.util.kit.ClickUtils as Clicks

/** Debounced clicks (500 ms) through core.util.kit.ClickUtils. */
object ClickUtils {
    interface OnClickCallback {
        fun onClick()
    }

    fun setClickListener(view: View, listener: OnClickCallback) =
        Clicks.setOnClick(view) { listener.onClick() }
}
