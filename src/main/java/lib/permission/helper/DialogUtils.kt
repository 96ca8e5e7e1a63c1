package lib.permission.helper

import android.app.Activity
import app.common.util.Gates

object DialogUtils {
    private const val REQUEST_CODE = 1027

    fun withPermission(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    /** Taking a picture saves it, so it asks for storage (type 2). */
    fun permissions() = Gates.STORAGE

    fun requestPermission(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, REQUEST_CODE, block)
}
