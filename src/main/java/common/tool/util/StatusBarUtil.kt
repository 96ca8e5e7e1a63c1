/*
 * Each method hands its arguments unchanged to the matching Bars call under another name and adds
 * no logic.
 */
package common.tool.util

import android.app.Activity
import android.view.View
import core.util.common.StatusBarUtil as Bars

/** Status bar helpers through core.util.common.StatusBarUtil. */
object StatusBarUtil {
    fun setPadding(activity: Activity, view: View) = Bars.setTopPadding(activity, view)

    fun setTransparent(activity: Activity) = Bars.setTransparentStatusBar(activity)
}
