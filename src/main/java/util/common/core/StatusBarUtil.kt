/*
 * Status bar calls without a light flag: applyStyle uses the one-argument transparent call, and
 * fitStatusBar pads the view.
 */
package util.common.core

import android.app.Activity
import android.view.View
import core.util.common.StatusBarUtil as Bars

/** Status bar helpers through core.util.common.StatusBarUtil. */
object StatusBarUtil {
    fun applyStyle(activity: Activity) = Bars.setTransparentStatusBar(activity)

    fun fitStatusBar(activity: Activity, view: View) = Bars.setTopPadding(activity, view)
}
