/*
 * Passes the given permissions, type and block to Gates.withPermissions, together with this
 * object's own request code, 1029.
 */
package core.permission.dialog

import android.app.Activity
import app.common.util.Gates

object DialogUtils {
    private const val REQUEST_CODE = 1029

    fun storagePermissions() = Gates.STORAGE

    fun requestPermission(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, REQUEST_CODE, block)
}
