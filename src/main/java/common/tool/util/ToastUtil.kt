/*
 * Passes the message unchanged to Toasts.show and returns its result.
 */
package common.tool.util

import core.util.common.ToastUtil as Toasts

/** Shows through core.util.common.ToastUtil. */
object ToastUtil {
    fun show(msg: String) = Toasts.show(msg)
}
