package core.util.common

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** The one status bar helper; the StatusBarUtil of every other package works through here. */
object StatusBarUtil {
    /** Pads the bar view down by the status bar height (ImmersionBar also grows a fixed height). */
    fun setTopPadding(activity: Activity, view: View) = ImmersionBar.setTitleBar(activity, view)

    /** A transparent status bar over the padded bar view, dark icons unless [darkFont] is false. */
    fun setTransparentStatusBar(activity: Activity, darkFont: Boolean = true) =
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init()

    fun fitTitleBar(activity: Activity, view: View) = setTopPadding(activity, view)

    fun adjustTopBar(activity: Activity, view: View) = setTopPadding(activity, view)

    fun immersive(activity: Activity) = setTransparentStatusBar(activity)

    fun setStatusBar(activity: Activity) = setTransparentStatusBar(activity)
}
