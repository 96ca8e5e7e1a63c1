package core.util.kit

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import core.util.common.StatusBarUtil as Bars

/** Status bar look through core.util.common.StatusBarUtil; the bar view shifts by a top margin. */
object StatusBarUtil {
    fun setTopMargin(activity: Activity, view: View) = ImmersionBar.setTitleBarMarginTop(activity, view)

    /** Light mode means dark status bar icons. */
    fun setLightMode(activity: Activity, light: Boolean) = Bars.setTransparentStatusBar(activity, light)
}
