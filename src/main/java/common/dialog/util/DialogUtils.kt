package common.dialog.util

import android.app.Activity
import android.view.ViewGroup
import app.common.util.Gates

object DialogUtils {
    private const val REQUEST_CODE = 1026

    fun confirm(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun showWaiting(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun checkPermission(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun permissions() = Gates.CAMERA

    fun requestPermission(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, REQUEST_CODE, block)

    // An ad network would fill the banner here; none is rebuilt, so the container stays empty.
    fun showBanner(activity: Activity, container: ViewGroup) {}

    // An ad network would fill the container here; none is rebuilt, so it stays empty.
    fun loadContainer(activity: Activity, container: ViewGroup) {}
}
