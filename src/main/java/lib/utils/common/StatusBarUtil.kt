/*
 * The four helpers form two pairs that act alike. fitStatusBar and fitTitleBar pad a bar view
 * below the status bar, and setup and initStatusBar make the status bar transparent with dark
 * icons.
 */
package lib.utils.common

import android.app.Activity
import android.view.View
import core.util.common.StatusBarUtil as Bars

/** Status bar helpers through core.util.common.StatusBarUtil. */
object StatusBarUtil {
    fun fitStatusBar(activity: Activity, view: View) = Bars.setTopPadding(activity, view)

    fun setup(activity: Activity) = Bars.setTransparentStatusBar(activity)

    fun fitTitleBar(activity: Activity, view: View) = Bars.setTopPadding(activity, view)

    fun initStatusBar(activity: Activity) = Bars.setTransparentStatusBar(activity)
}
