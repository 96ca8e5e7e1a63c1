/*
 * Each of the three listener interfaces has its own setter, and each setter adapts its one-method
 * callback to the shared debounce. Every call makes a binding with its own 500 ms window and
 * replaces the view's current click listener.
 */
package core.util.common

import android.view.View
import core.util.kit.ClickUtils as Clicks

/** Debounced clicks (500 ms) through core.util.kit.ClickUtils. */
object ClickUtils {
    interface OnSingleClickListener {
        fun onSingleClick()
    }

    fun setOnSingleClickListener(view: View, listener: OnSingleClickListener) =
        Clicks.setOnClick(view) { listener.onSingleClick() }

    interface Callback {
        fun onClick()
    }

    fun bind(view: View, listener: Callback) =
        Clicks.setOnClick(view) { listener.onClick() }

    interface ClickListener {
        fun onClick()
    }

    fun setOnClick(view: View, listener: ClickListener) =
        Clicks.setOnClick(view) { listener.onClick() }
}
