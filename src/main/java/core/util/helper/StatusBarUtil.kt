/*
 * fitLayout pads the given bar view down by the status bar height through the shared
 * setTopPadding.
 */
package core.util.helper

import android.app.Activity
import android.view.View
import core.util.common.StatusBarUtil as Bars

/** Status bar helpers through core.util.common.StatusBarUtil. */
object StatusBarUtil {
    fun fitLayout(activity: Activity, view: View) = Bars.setTopPadding(activity, view)
}
