package lib.helper.common

import android.app.Activity
import android.view.ViewGroup
import app.common.util.Gates

object DialogUtils {
    private const val REQUEST_CODE = 1028

    fun showThenRun(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun cameraPermissions() = Gates.CAMERA

    fun requestPermissions(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, REQUEST_CODE, block)

    // An ad network would fill the container here; none is rebuilt, so it stays empty.
    fun showInContainer(activity: Activity, container: ViewGroup) {}
}
