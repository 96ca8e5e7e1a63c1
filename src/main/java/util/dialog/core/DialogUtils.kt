package util.dialog.core

import android.app.Activity
import app.common.util.Gates

object DialogUtils {
    fun checkPermission(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, block)

    fun cameraPermissions() = Gates.CAMERA

    fun storagePermissions() = Gates.STORAGE

    fun permissionRequestCode() = Gates.SETTINGS_REQUEST_CODE

    fun onPermissionResult(block: () -> Unit) = Gates.onSettingsResult(block)
}
