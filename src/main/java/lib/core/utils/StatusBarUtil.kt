/*
 * setPadding pads a bar view below the status bar. setStatusBarDarkFont makes the status bar
 * transparent with dark or light icons.
 */
package lib.core.utils

import android.app.Activity
import android.view.View
import core.util.common.StatusBarUtil as Bars

/** Status bar helpers through core.util.common.StatusBarUtil. */
object StatusBarUtil {
    fun setPadding(activity: Activity, view: View) = Bars.setTopPadding(activity, view)

    fun setStatusBarDarkFont(activity: Activity, dark: Boolean) = Bars.setTransparentStatusBar(activity, dark)
}
