package core.ui.common

import android.app.Activity
import android.view.ViewGroup
import app.common.util.Gates

object DialogUtils {
    fun runOnAction(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun runOnItemOpen(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    // An ad network would fill the container here; none is rebuilt, so it stays empty.
    fun showInContainer(activity: Activity, container: ViewGroup) {}
}
