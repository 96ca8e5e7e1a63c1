/*
 * Runs Gates permission checks under one fixed request code. The tests start the settings screen
 * with permissionRequestCode() and call onPermissionResult after it returns.
 */
package util.dialog.core

import android.app.Activity
import app.common.util.Gates

object DialogUtils {
    /**
     * Differs from ActionGuard's 1030.
     */
    private const val REQUEST_CODE = 1025

    fun checkPermission(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, REQUEST_CODE, block)

    fun cameraPermissions() = Gates.CAMERA

    fun storagePermissions() = Gates.STORAGE

    fun permissionRequestCode() = REQUEST_CODE

    fun onPermissionResult(block: () -> Unit) = Gates.onSettingsResult(block)
}
