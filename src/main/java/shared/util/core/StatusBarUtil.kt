/*
 * Both methods call straight into Bars: fitTopBar pads the view at the top, and setLightMode
 * passes its flag on.
 */
package shared.util.core

import android.app.Activity
import android.view.View
import core.util.common.StatusBarUtil as Bars

/** Status bar helpers through core.util.common.StatusBarUtil. */
object StatusBarUtil {
    fun fitTopBar(activity: Activity, view: View) = Bars.setTopPadding(activity, view)

    fun setLightMode(activity: Activity, light: Boolean) = Bars.setTransparentStatusBar(activity, light)
}
